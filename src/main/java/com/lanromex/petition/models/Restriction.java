package com.lanromex.petition.models;

/**
 * A condition on showing a question, parsed by Question.setRestrictionList. The type says what
 * the criteria test ("Question", "SubjectOther", "Subject" or "Product"), the criteria are
 * id|condition|value pieces joined by AND or OR, and the operator ("AND", "OR" or none for the
 * last) joins this restriction to the next.
 */
public class Restriction {

    /**
     * There are no setters; the values come from the parsed restriction JSON and nothing else in
     * the class changes them.
     */
    private String type;
    private String criteria;
    private String operator;

    public String getType() {
        return type;
    }

    public String getCriteria() {
        return criteria;
    }

    public String getOperator() {
        return operator;
    }
}
