// Replaces the pull-to-refresh library (com.handmark.pulltorefresh, not served by Maven Central): the label setters of its loading header/footer.
package com.handmark.pulltorefresh.library;

/**
 * Texts shown by the header and footer while the user pulls, after passing the release point and
 * while the refresh runs.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
