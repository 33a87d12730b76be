/*
 * Supplies a WebView from ApplicationModule.providesWebView, which needs a Context and a
 * CustomWebViewClient. get() resolves both through their providers and hands them to the static
 * method, which calls the module and rejects null.
 */
package com.libs.modules;

import android.content.Context;
import android.webkit.WebView;

import com.lanromex.petition.utils.CustomWebViewClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class ApplicationModule_ProvidesWebViewFactory implements Factory<WebView> {
    private final ApplicationModule module;
    private final Provider<Context> contextProvider;
    private final Provider<CustomWebViewClient> clientProvider;

    /**
     * Stores the two providers unresolved, so neither a Context nor a client is obtained at
     * construction.
     */
    public ApplicationModule_ProvidesWebViewFactory(ApplicationModule module, Provider<Context> contextProvider, Provider<CustomWebViewClient> clientProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.clientProvider = clientProvider;
    }

    @Override
    public WebView get() {
        // Java evaluates arguments left to right, so the Context provider is called before the
        // client provider. Both are called again on each get().
        return providesWebView(module, contextProvider.get(), clientProvider.get());
    }

    public static ApplicationModule_ProvidesWebViewFactory create(ApplicationModule module, Provider<Context> contextProvider, Provider<CustomWebViewClient> clientProvider) {
        return new ApplicationModule_ProvidesWebViewFactory(module, contextProvider, clientProvider);
    }

    public static WebView providesWebView(ApplicationModule instance, Context context, CustomWebViewClient client) {
        // NullPointerException with this message is thrown if the module returns null instead of a
        // WebView.
        return Preconditions.checkNotNull(instance.providesWebView(context, client), "Cannot return null from a non-@Nullable @Provides method");

    }
}
