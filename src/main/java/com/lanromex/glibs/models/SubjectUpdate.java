package com.lanromex.glibs.models;

/**
 * Body of LanromexApiInterface.getStripeCustomer. Nothing in the app sends it yet, so it carries
 * no fields.
 */
public class SubjectUpdate {
}
