package com.lanromex.petition.activities;

/**
 * The product screen of the screen order (ClassRetriever.getProductActivity). The card and e-check
 * screens go on after the first screen_order entry that is BaseDonationActivity or
 * BaseProductActivity itself (BasePetitionActivity.getNextActivityAfterActivityClass); as a
 * subclass this entry is not one, so they go on after the donation entry that follows it.
 */
public class ProductActivity extends BaseProductActivity {
}
