/*
 * A slide-in filter panel for a course list: it inflates one layout into a focusable PopupWindow
 * and builds three cascading category tag rows, a course-type row and a four-way sort bar. When
 * the window is dismissed, it turns the current choices into request parameters. setCourseSettings
 * fills the top row. Picking a top tag rebuilds the second row through showSecondLevel, and
 * picking there rebuilds the third through showThirdLevel. The chosen positions live in the index
 * fields and sortMode; the dismiss listener set in show reads them, builds a sorted parameter map,
 * posts it on the default EventBus and then calls the caller's listener.
 */
package com.bokecc.szmainmodule.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bokecc.Payload;
import com.bokecc.flowtag.listener.OnTagSelectedListener;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.adapter.TagAdapter;
import com.bokecc.szmainmodule.bean.CourseSettingInfo;
import com.bokecc.szmainmodule.classlist.SelectClassFragment;
import com.bokecc.widget.FlowTagLayout;
import com.bokecc.widget.tag.TagItem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class CourseFilterPopup {

    private Context context;
    private PopupWindow popupWindow;
    private View contentView;
    /**
     * Current sort tab as stored by selectSortTab: 0 for the complex area, 1 for sortUpLayer, 2
     * for sortDownLayer, 3 for popularLayer; read on dismiss to choose orderingRule and sortOrder.
     */
    int sortMode;

    // 单个课程分类设置信息
    // 一级课程分类-->二级课程分类-->三级课程分类
    private ArrayList<CourseSettingInfo> courseSettings;


    /**
     * The three category rows and the course-type row; each is put in single-check mode and
     * reports picks through its own OnTagSelectedListener.
     */
    FlowTagLayout firstSelectLayout,
            secondSelectLayout, thirdSelectLayout, teachingMethodsLayout;

    /**
     * Containers of the category rows; only the second and third are shown or hidden, depending on
     * whether the chosen category has children.
     */
    LinearLayout firstLayer, secondLayer, thirdLayer;

    ArrayList<TagItem> firstTags, secondTags, thirdTags, courseTypeTags;

    /**
     * One adapter per tag row; each listener calls notifyDataSetChanged on its own adapter after
     * re-checking a tag, so the adapter field must be assigned before any selection event arrives.
     */
    TagAdapter firstAdapter, secondAdapter, thirdAdapter, courseTypeAdapter;

    // selected indices
    int firstIndex, secondIndex, thirdIndex, courseTypeIndex;


    // 排序栏所有UI
    LinearLayout complexLayer, sortUpLayer,
            sortDownLayer, popularLayer;

    ImageView complexIcon, sortUpIcon,
            sortDownIcon, popularIcon;

    TextView complexText, sortUpText,
            sortDownText, popularText;


    public CourseFilterPopup(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * Window height in pixels, read only while a popup is being constructed; 0 gives MATCH_PARENT
     * height. Being static, it is shared by all instances, and a value set later affects only
     * popups built after it.
     */
    public static int popupHeight = 0;

    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(
                R.layout.view_select_class_popup, null);
        if(popupHeight == 0) {
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    true);
        } else {
            popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    popupHeight,
                    true);
        }
        popupWindow.setAnimationStyle(R.style.AnimationRightFade);
        ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(dw);

        firstSelectLayout = (FlowTagLayout) this.contentView.findViewById(R.id.first_select);
        secondSelectLayout  = (FlowTagLayout) this.contentView.findViewById(R.id.second_select);
        thirdSelectLayout  = (FlowTagLayout) this.contentView.findViewById(R.id.third_select);
        teachingMethodsLayout  = (FlowTagLayout) this.contentView.findViewById(R.id.teaching_methods);


        firstLayer = (LinearLayout) this.contentView.findViewById(R.id.first_layer);
        secondLayer = (LinearLayout) this.contentView.findViewById(R.id.second_layer);
        thirdLayer = (LinearLayout) this.contentView.findViewById(R.id.third_layer);


        complexIcon = (ImageView) this.contentView.findViewById(R.id.iv_complex);
        popularIcon = (ImageView) this.contentView.findViewById(R.id.iv_popular);
        sortDownIcon = (ImageView) this.contentView.findViewById(R.id.iv_sort_down);
        sortUpIcon = (ImageView) this.contentView.findViewById(R.id.iv_sort_up);

        complexLayer = (LinearLayout) this.contentView.findViewById(R.id.complex_layer);
        popularLayer = (LinearLayout) this.contentView.findViewById(R.id.popular_layer);
        sortDownLayer = (LinearLayout) this.contentView.findViewById(R.id.sort_down_layer);
        sortUpLayer = (LinearLayout) this.contentView.findViewById(R.id.sort_up_layer);

        complexText = (TextView) this.contentView.findViewById(R.id.tv_complex);
        popularText = (TextView) this.contentView.findViewById(R.id.tv_popular);
        sortDownText = (TextView) this.contentView.findViewById(R.id.tv_sort_down);
        sortUpText = (TextView) this.contentView.findViewById(R.id.tv_sort_up);

        // These calls need the views found above; selectSortTab(0) starts the sort bar on the
        // first tab and sets sortMode to 0.
        initCourseTypeTags();
        bindClickListeners();
        selectSortTab(0);
    }

    /**
     * 初始化一级课程分类
     * @param courseSettings
     */
    public void setCourseSettings(ArrayList<CourseSettingInfo> courseSettings) {
        // A null or empty list is ignored and any earlier categories are kept. The dismiss
        // listener reads courseSettings, so a non-empty list must have been given here before the
        // popup is dismissed.
        if(courseSettings == null || courseSettings.size() == 0) return;
        this.courseSettings = courseSettings;

        // Only the top row is built here, with its first tag checked; the second and third rows
        // are built only when the user picks a top tag.
        firstIndex = 0;
        firstTags = new ArrayList<>();
        for (int i = 0 ; i < this.courseSettings.size(); i++) {
            TagItem tagItem = new TagItem(this.courseSettings.get(i).name);
            tagItem.setChecked(firstIndex == i);
            firstTags.add(tagItem);
        }

        firstSelectLayout.setOnTagSelectListener(new OnTagSelectedListener() {
            @Override
            public void onItemsSelected(FlowTagLayout parent, List<Integer> selectedList) {
                // An empty selection is undone by re-checking the last chosen tag, so one top tag
                // stays checked and firstIndex keeps its value.
                if(selectedList.size() == 0) {
                    firstTags.get(firstIndex).setChecked(true);
                    firstAdapter.notifyDataSetChanged();
                    return;
                }
                // Only the first selected position is used, matching the single-check mode set
                // below. The third row is hidden because it belonged to the previous second-level
                // choice.
                firstIndex = selectedList.get(0);
                showSecondLevel(selectedList.get(0));
                thirdLayer.setVisibility(View.GONE);
            }
        });
        firstAdapter = new TagAdapter(context,  firstTags);
        firstSelectLayout.setAdapter(firstAdapter);
        firstSelectLayout.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        firstAdapter.notifyDataSetChanged();
    }

    // 展示二级课程分类
    private void showSecondLevel(final int index) {
        // A category with no children hides both lower rows and sets secondIndex to 0, which the
        // dismiss listener treats as filtering by the top category alone.
        if(courseSettings.get(index).children == null || courseSettings.get(index).children.size() == 0) {
            secondLayer.setVisibility(View.GONE);
            thirdLayer.setVisibility(View.GONE);
            secondIndex = 0;
            return;
        }
        // secondIndex is reset so the first child starts checked; thirdIndex is reset only later,
        // when a second-level tag is picked.
        secondIndex = 0;
        secondLayer.setVisibility(View.VISIBLE);
        secondTags = new ArrayList<>();
        for (int i = 0; i < courseSettings.get(index).children.size(); i++) {
            TagItem tagItem = new TagItem(courseSettings.get(index).children.get(i).name);
            tagItem.setChecked(secondIndex == i);
            secondTags.add(tagItem);
        }
        // The listener captures index, the top category this row was built for, and passes it to
        // showThirdLevel together with the picked child position.
        secondSelectLayout.setOnTagSelectListener(new OnTagSelectedListener() {
            @Override
            public void onItemsSelected(FlowTagLayout parent, List<Integer> selectedList) {
                if(selectedList.size() == 0) {
                    secondTags.get(secondIndex).setChecked(true);
                    secondAdapter.notifyDataSetChanged();
                    return;
                }
                secondIndex = selectedList.get(0);
                showThirdLevel(index, selectedList.get(0));
            }
        });
        secondAdapter = new TagAdapter(context, secondTags);
        secondSelectLayout.setAdapter(secondAdapter);
        secondSelectLayout.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        secondAdapter.notifyDataSetChanged();
    }


    // 展示三级课程分类
    private void showThirdLevel(int firstIndex, int secondIndex) {
        // The parameters shadow the fields of the same names, so these lookups use the positions
        // passed in, not the stored selection. A second-level item with no children hides the
        // third row and sets thirdIndex to 0.
        if(courseSettings.get(firstIndex).children.get(secondIndex).children == null || courseSettings.get(firstIndex).children.get(secondIndex).children.size() == 0) {
            thirdLayer.setVisibility(View.GONE);
            thirdIndex= 0;
            return;
        }
        thirdIndex= 0;
        thirdLayer.setVisibility(View.VISIBLE);
        thirdTags = new ArrayList<>();
        for (int i = 0; i < courseSettings.get(firstIndex).children.get(secondIndex).children.size(); i++) {
            TagItem tagItem = new TagItem(courseSettings.get(firstIndex).children.get(secondIndex).children.get(i).name);
            tagItem.setChecked(thirdIndex == i);
            thirdTags.add(tagItem);
        }
        thirdSelectLayout.setOnTagSelectListener(new OnTagSelectedListener() {
            @Override
            public void onItemsSelected(FlowTagLayout parent, List<Integer> selectedList) {
                // As in the upper rows, an empty selection re-checks the last third-level tag; a
                // real pick only records thirdIndex, since there is no deeper row.
                if(selectedList.size() == 0) {
                    thirdTags.get(thirdIndex).setChecked(true);
                    thirdAdapter.notifyDataSetChanged();
                    return;
                }
                thirdIndex = selectedList.get(0);
            }
        });
        thirdAdapter = new TagAdapter(context, thirdTags);
        thirdSelectLayout.setAdapter(thirdAdapter);
        thirdSelectLayout.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        thirdAdapter.notifyDataSetChanged();
    }

    /**
     * Course-type row with four fixed labels. On dismiss its position is sent as courseType,
     * except position 0, which sends nothing.
     */
    private void initCourseTypeTags() {
        courseTypeTags = new ArrayList<>();
        courseTypeTags.add(new TagItem("全部"));
        courseTypeTags.add(new TagItem("点播课"));
        courseTypeTags.add(new TagItem("直播课"));
        courseTypeTags.add(new TagItem("互动课"));
        courseTypeIndex = 0;
        courseTypeTags.get(courseTypeIndex).setChecked(true);

        courseTypeAdapter = new TagAdapter(context, courseTypeTags);
        teachingMethodsLayout.setAdapter(courseTypeAdapter);
        teachingMethodsLayout.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_SINGLE);
        teachingMethodsLayout.setOnTagSelectListener(new OnTagSelectedListener() {
            @Override
            public void onItemsSelected(FlowTagLayout parent, List<Integer> selectedList) {
                // Same single-choice rule as the category rows: an empty selection restores the
                // previous check instead of clearing courseTypeIndex.
                if(selectedList.size() > 0) {
                    courseTypeIndex = selectedList.get(0);
                } else {
                    courseTypeTags.get(courseTypeIndex).setChecked(true);
                    courseTypeAdapter.notifyDataSetChanged();
                }
            }
        });
        courseTypeAdapter.notifyDataSetChanged();
    }

    private void bindClickListeners() {
        // Each sort area maps to a fixed tab number that selectSortTab stores in sortMode:
        // complexLayer 0, sortUpLayer 1, sortDownLayer 2, popularLayer 3.
        complexLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSortTab(0);
            }
        });
        sortUpLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSortTab(1);
            }
        });
        sortDownLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSortTab(2);
            }
        });
        popularLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSortTab(3);
            }
        });

    }

    private void selectSortTab(int index) {
        // All tabs are cleared first so only one ends up highlighted; an index outside 0 to 3 is
        // still stored in sortMode but leaves every tab cleared.
        resetSortTabs();
        sortMode = index;
        if(index == 0) {
            complexLayer.setSelected(true);
            complexText.setTextColor(0xFF0780EC);
            complexIcon.setImageResource(R.mipmap.complex_opt);
        } else if(index == 1) {
            sortUpLayer.setSelected(true);
            sortUpIcon.setImageResource(R.mipmap.sort_up_opt);
            sortUpText.setTextColor(0xFF0780EC);
        } else if(index == 2) {
            sortDownLayer.setSelected(true);
            sortDownIcon.setImageResource(R.mipmap.sort_down_opt);
            sortDownText.setTextColor(0xFF0780EC);
        } else if(index == 3) {
            popularLayer.setSelected(true);
            popularIcon.setImageResource(R.mipmap.popular_opt);
            popularText.setTextColor(0xFF0780EC);
        }
    }

    /**
     * Puts each of the four tabs back to its unselected icon, text color and selected state.
     */
    private void resetSortTabs() {
        // 综合
        complexLayer.setSelected(false);
        complexIcon.setImageResource(R.mipmap.complex);
        complexText.setTextColor(0xFF333333);

        // 人气
        popularLayer.setSelected(false);
        popularIcon.setImageResource(R.mipmap.popular);
        popularText.setTextColor(0xFF333333);

        // 降序
        sortDownLayer.setSelected(false);
        sortDownIcon.setImageResource(R.mipmap.sort_down);
        sortDownText.setTextColor(0xFF333333);

        // 升序
        sortUpIcon.setImageResource(R.mipmap.sort_up);
        sortUpLayer.setSelected(false);
        sortUpText.setTextColor(0xFF333333);
    }

    public void show(View parent, final SelectClassFragment.BackgroundAlphaResetListener listener) {
        // Shown at the right edge of parent. The dismiss listener is set after showing and
        // replaced on each call, so only the latest listener runs.
        popupWindow.showAtLocation(parent, Gravity.RIGHT, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The comparator is plain String.compareTo, so the keys are kept in ascending
                // order.
                TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareTo(o2);
                    }
                });
                // Position 0 at a level is treated as stopping at the level above. Example:
                // firstIndex 2, secondIndex 1, thirdIndex 0 gives menu 2 and the id of child 1 of
                // category 2. firstIndex 0 gives menu 1 and the id of category 0, whatever the
                // lower rows hold.
                if(firstIndex== 0) {
                    params.put("menu", "1");
                    params.put("courseClassificationId", courseSettings.get(0).id);
                } else if(secondIndex == 0) {
                    params.put("menu", "1");
                    params.put("courseClassificationId", courseSettings.get(firstIndex).id);
                } else if (thirdIndex == 0) {
                    params.put("menu", "2");
                    params.put("courseClassificationId", courseSettings.get(firstIndex).children.get(secondIndex).id);
                } else {
                    params.put("menu", "3");
                    params.put("courseClassificationId", courseSettings.get(firstIndex).children.get(secondIndex).children.get(thirdIndex).id);
                }
                Log.e("SampleApp", "menu = " + params.get("menu"));
                Log.e("SampleApp", "courseClassificationId = " + params.get("courseClassificationId"));

                // courseType is added only for positions other than 0, so the first label sends no
                // course-type key.
                if(courseTypeIndex != 0){
                    Log.e("SampleApp", "courseType = " + String.valueOf(courseTypeIndex));
                    params.put("courseType", String.valueOf(courseTypeIndex));
                }
                // Tabs 0 to 3 give orderingRule 1, then 4 with sortOrder 0, then 4 with sortOrder
                // 1, then 2; any other sortMode adds neither key.
                if(sortMode == 0) {
                    params.put("orderingRule", "1");
                } else if (sortMode == 1) {
                    params.put("orderingRule", "4");
                    params.put("sortOrder", "0");
                } else if(sortMode == 2) {
                    params.put("orderingRule", "4");
                    params.put("sortOrder", "1");
                } else if(sortMode == 3) {
                    params.put("orderingRule", "2");
                }
                // The second argument is the top category's id, even when params holds a deeper
                // id. The caller's listener is called without a null check, so show needs a
                // non-null listener.
                EventBus.getDefault().post(new Payload(8195,
                        courseSettings.get(firstIndex).id,
                        params));
                listener.onDismiss();
            }
        });
        // Returning false leaves touches on the content unconsumed, so the views inside still
        // receive them.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }
}
