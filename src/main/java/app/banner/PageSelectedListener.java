/*
 * Callback that receives the index of a newly selected banner page.
 */
package app.banner;

/**
 * 首页自动轮播监听事件
 */
public interface PageSelectedListener {
    void onPageSelectedListener(int pos);
}
