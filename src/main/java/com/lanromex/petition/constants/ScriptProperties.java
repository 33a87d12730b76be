/*
 * Gathers string keys in one class so code compares against a shared constant rather than a
 * repeated literal.
 */
package com.lanromex.petition.constants;

public class ScriptProperties {

    public static final String REQUIRE_ONLY_ONE_CONTACT_NUMBER = "RequireOnlyOneContactNumber";

    public static final String SHOW_SKIP_TO_END = "ShowSkipToEnd";

    public static final String HIDE_SKIP_TO_END = "HideSkipToEnd";

    public static final String ALIGN_PRODUCTS_VERTICALLY = "AlignProductsVertically";

    public static final String ENABLE_ANONYMOUS_DONATION = "EnableAnonymousDonation";

    public static final String BOOLEAN_DISPLAY_SHAPEFILE = "DisplayShapefile";

    /**
     * Unlike the CamelCase keys, this key and the two below are lower case and are kept exactly as
     * written.
     */
    public static final String APP_COLOR_MAIN_THEME = "app_color_main_theme";

    public static final String LOGOS = "logos";

    public static final String MARKETING = "marketing";

    public static final String ENABLE_DONATION_BRANDING = "EnableDonationBranding";

    public static final String DONATION_BRANDING_OPACITY = "DonationBrandingOpacity";

    public static final String PDF_STAMP = "PDFStamp";

    public static final String DISABLE_TRANSACTION_ID_CHECK = "DisableTransactionIDCheck";

    public static final String SubjectLookupExtraColumn = "SubjectLookupExtraColumn";

    /**
     * The key text differs from the constant name, so a search for the stored key must use the
     * string value.
     */
    public static final String ENABLE_WALKLIST_SUBJECTLOOKUP = "EnableXamarinSubjectSearchHomeButton";

}
