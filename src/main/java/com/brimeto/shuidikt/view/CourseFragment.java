package com.brimeto.shuidikt.view;

/**
 * The course tab: loaded as the exam tab is, with the "CourseProject" component.
 */
public class CourseFragment extends ExamFragment {
    @Override
    protected String getComponent() {
        return "CourseProject";
    }
}
