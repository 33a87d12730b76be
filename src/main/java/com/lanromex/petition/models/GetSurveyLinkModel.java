package com.lanromex.petition.models;

/**
 * Body of v2/petition/get-survey-link: which script, who sends it and the subject it is for.
 */
public class GetSurveyLinkModel {
    private int scriptId;
    private String interviewerUserName;
    /**
     * The subject is sent both as JSON text and by id.
     */
    private String subjectJson;
    private int subjectId;

    public GetSurveyLinkModel(int scriptId, String interviewerUserName, String subjectJson, int subjectId) {
        this.scriptId = scriptId;
        this.interviewerUserName = interviewerUserName;
        this.subjectJson = subjectJson;
        this.subjectId = subjectId;
    }
}
