package com.oblario.diary.pattern;

/**
 * MyPatternLayout reports each finished gesture here from its touch handler.
 */
public interface PatternListener {

    //this method will be called when the view complete the whole pattern
    void onPatternComplete(String pattern);

    //this method will be called when the entered pattern matches the saved one
    void onPatternMatch();

    //this method will be called when the entered pattern is different from the saved one
    void onPatternMismatch();

}
