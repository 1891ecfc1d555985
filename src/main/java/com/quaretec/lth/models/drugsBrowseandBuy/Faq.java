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

    public String getAnswer() {
        return answer;
    }

    @Override
    public String toString() {
        return question;
    }
}
