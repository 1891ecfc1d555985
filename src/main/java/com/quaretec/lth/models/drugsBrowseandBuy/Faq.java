package com.quaretec.lth.models.drugsBrowseandBuy;

/**
 * One frequently asked question about a medicine, from the "faq" list of its details.
 */
public class Faq {

    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public String toString() {
        return question;
    }
}
