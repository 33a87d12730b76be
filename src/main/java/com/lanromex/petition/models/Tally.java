package com.lanromex.petition.models;

/**
 * Target type of JsonParser.toTally. The tally screen reads petition/get-user-tally as a plain
 * JSON object, so no fields are mapped here.
 */
public class Tally {
}
