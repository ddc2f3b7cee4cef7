package com.brimeto.shuidikt.view;

/**
 * The short video tab: loaded as the exam tab is, with the "ShortVideoProject" component.
 */
public class ShortVideoFragment extends ExamFragment {
    @Override
    protected String getComponent() {
        return "ShortVideoProject";
    }
}
