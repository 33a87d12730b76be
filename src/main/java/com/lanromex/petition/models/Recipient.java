package com.lanromex.petition.models;

/**
 * Target type of petition/recipient-lookup-by-zip (LanromexRestClient.getRecipient). No screen
 * reads its fields.
 */
public class Recipient {
}
