/*
 * Contract for a subject information screen with buttons: load and read a Subject, apply
 * questions, name translations and a default protection password, and receive button events.
 */
package com.lanromex.petition.views;

import com.lanromex.petition.models.Question;
import com.lanromex.petition.models.Subject;

import java.util.List;
import java.util.Map;

public interface SubjectInfoViewWithButtonsInterface {

    void setSubject(Subject subject);
    Subject getSubject();
    void setSubjectInformationQuestions(List<Question> questions);
    void setViewListener(SubjectInformationButtons.ViewListener viewListener);
    void setQuestionNameTranslationMap(Map<String, String> translationMap);
    public void setPasswordProtectDefault(String password);

}
