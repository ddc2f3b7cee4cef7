package com.brimeto.shuidikt.view;

import android.os.Bundle;

/**
 * A React page that stacks React fragments: it opens with the fragment that the "fragment_name"
 * extra names, built from the extras, and back takes the top one away.
 */
public class ModalReactPageActivity extends CommonReactPageActivity {
    /**
     * Puts the React fragment of routeKey, with bundle as its props, on top. A "lifeView" flag in
     * bundle marks it as it marks a page.
     */
    public void addFragment(String title, String routeKey, Bundle bundle) {
        boolean lifeView = bundle != null && bundle.getBoolean(LIFE_VIEW);
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, createFragment(routeKey, bundle, lifeView))
                .addToBackStack(routeKey)
                .commit();
    }
}
