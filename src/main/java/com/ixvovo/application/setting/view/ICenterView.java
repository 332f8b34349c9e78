/*
 * Contract shared by center panel views: access to a top bar and its title, a path label, adding a
 * layout, text refresh and resource release.
 */
package com.ixvovo.application.setting.view;

import android.widget.LinearLayout;
import android.widget.TextView;

public interface ICenterView {

    public TextView getExplore_center_topll_title_tv();

    public LinearLayout getExplore_center_topll();

    /*
    * 设置当前路径
     */
    public void setTVPath(String path);

    /**
     * 添加层跳转到当前view
     */
    public void addCC(int layoutId, boolean isVisability);

    /**
     * 删除回收当前view资源
     */

    public void deleteObject();
    public void uiTextReflush();
}
