package com.brimeto.shuidikt.view;

/**
 * The download tab: loaded as the exam tab is, with the "DownloadProject" component.
 */
public class DownloadFragment extends ExamFragment {
    @Override
    protected String getComponent() {
        return "DownloadProject";
    }
}
