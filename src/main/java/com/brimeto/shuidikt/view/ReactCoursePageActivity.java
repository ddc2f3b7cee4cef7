package com.brimeto.shuidikt.view;

/**
 * The React page of a route that has its own activity, started as CommonReactPageActivity is.
 */
public class ReactCoursePageActivity extends CommonReactPageActivity {
}
