package com.brimeto.shuidikt.view;

/**
 * The me tab: loaded as the exam tab is, with the "UserProject" component.
 */
public class UserFragment extends ExamFragment {
    @Override
    protected String getComponent() {
        return "UserProject";
    }
}
