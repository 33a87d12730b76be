package com.lanromex.petition.models;

import com.lanromex.petition.utils.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The knock events of one status change, sent together as the body of events/knock.
 */
public class Knocks implements Json {
    /**
     * An empty list still serialises; hasKnocks lets a caller skip sending it.
     */
    private List<KnockEvent> knocks = new ArrayList<KnockEvent>();

    public void addKnockEvent(KnockEvent knockEvent) {
        knocks.add(knockEvent);
    }

    public boolean hasKnocks() {
        return !knocks.isEmpty();
    }

    @Override
    public String toJson() {
        return JsonParser.getParser().jsonify(this);
    }
}
