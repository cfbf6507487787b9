/*
 * Lets the user search courses by keyword. Saved search history is shown as tags until a search
 * starts, and results are then shown as a paged list with load-more. onCreate wires the views and
 * asks the presenter for the history, which arrives in showCourseCache; tapping a tag runs search.
 * search resets paging and requests page 1, and showCourses either replaces or extends the list,
 * then advances pageIndex. The load-more listener, search and showCourses share keyword and
 * pageIndex, so later pages always use the keyword of the last search.
 */
package com.bokecc.szmainmodule.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.base.BaseMvpActivity;
import com.bokecc.base.BasePresenter;
import com.bokecc.datastore.db.entity.SearchContentEntity;
import com.bokecc.flowtag.listener.OnTagClickListener;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.adapter.SearchClassAdapter;
import com.bokecc.szmainmodule.adapter.SearchTagAdapter;
import com.bokecc.szmainmodule.bean.CourseItemInfo;
import com.bokecc.szmainmodule.presenter.CourseListPresenter;
import com.bokecc.szmainmodule.view.CourseListView;
import com.bokecc.widget.FlowTagLayout;
import com.bokecc.widget.tag.TagItem;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseMvpActivity implements CourseListView {

    /**
     * Page numbering starts at 1. Every new search resets pageIndex to this value, and showCourses
     * compares against it to decide whether to clear the old results.
     */
    private static final int FIRST_PAGE = 1;
    /**
     * Sent as a string with every page request.
     */
    private static final int PAGE_SIZE = 20;
    LinearLayout noCourseTipLayout;
    TextView noCourseTipText;
    EditText searchInput;  //  搜索输入框
    ImageView clearButton; // 清除搜索框文字
    TextView clearHistoryButton;  // 清除搜索记录
    RelativeLayout historyLayout; // 历史记录布局
    FlowTagLayout historyTagLayout;   // 历史记录列表
    ArrayList<TagItem> historyTags; // 搜索历史记录
    SearchTagAdapter historyTagAdapter;  // 历史记录列表 Adapter
    TextView cancelButton; // 取消搜索按钮
    TextView resultDesc;  // 搜索结果描述
    RecyclerView courseListView; // 搜索结果列表
    SearchClassAdapter courseSearchAdapter; // 搜索结果列表 Adapter
    boolean firstPage;
    /**
     * The next page to request. showCourses increments it only when hasNext is true, so after page
     * 1 comes back with more data it is 2, and load-more then asks for page 2.
     */
    int pageIndex;
    /**
     * The trimmed keyword of the last search. It stays null until the first search, and both
     * load-more and the result text read it.
     */
    String keyword;
    /**
     * Holds results accumulated across pages. It is cleared only when page 1 arrives.
     */
    ArrayList<CourseItemInfo> courseList;
    RefreshLayout refreshLayout;
    com.scwang.smartrefresh.layout.footer.ClassicsFooter refreshFooter;

    @Override
    protected BasePresenter createPresenter() {
        // Other methods cast presenter to CourseListPresenter, so newPresenter must keep returning
        // that type.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paging state and courseList are set before any view work, so they exist before the
        // presenter can call showCourses.
        this.pageIndex = FIRST_PAGE;
        this.firstPage = true;
        this.courseList = new ArrayList();
        this.setContentView(R.layout.activity_search);
        this.noCourseTipLayout = (LinearLayout) this.findViewById(R.id.no_course_tip);
        this.noCourseTipText = (TextView) this.findViewById(R.id.tv_no_course_tip);
        this.searchInput = (EditText) this.findViewById(R.id.et_search_content);
        this.clearButton = (ImageView) this.findViewById(R.id.iv_search_del);
        this.clearHistoryButton = (TextView) this.findViewById(R.id.tv_clear_histroy);
        this.historyLayout = (RelativeLayout) this.findViewById(R.id.search_history_layout);
        this.historyTagLayout = (FlowTagLayout) this.findViewById(R.id.search_list_layout);
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires the TextWatcher below, which hides this button again.
                SearchActivity.this.searchInput.setText("");
            }
        });
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // This check does not trim. Whitespace-only text passes here and is then rejected
                // by search.
                if (TextUtils.isEmpty(SearchActivity.this.searchInput.getText().toString())) {
                    SearchActivity.this.hideKeyboard();
                    SearchActivity.this.showToast("请输入课程名称");
                    // Returning false leaves the key event to the editor's default handling.
                    return false;
                } else {
                    // search stores the new trimmed keyword first, so saveSearchHistory below
                    // receives that keyword and not the previous one.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        SearchActivity.this.search(SearchActivity.this.searchInput.getText().toString());
                        ((CourseListPresenter) SearchActivity.this.presenter).saveSearchHistory(SearchActivity.this.keyword);
                    }
                    return false;
                }
            }
        });
        this.clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CourseListPresenter) SearchActivity.this.presenter).clearSearchHistory();
                ((CourseListPresenter) SearchActivity.this.presenter).loadSearchHistory();
            }
        });
        // Shows the clear button while the box has text and hides it when the box is empty.
        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                    SearchActivity.this.clearButton.setVisibility(View.VISIBLE);
                } else {
                    SearchActivity.this.clearButton.setVisibility(View.INVISIBLE);
                }

            }
        });
        this.cancelButton = (TextView) this.findViewById(R.id.cancel_search);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.this.finish();
            }
        });
        this.refreshLayout = (RefreshLayout) this.findViewById(R.id.refreshLayout);
        // Pull-to-refresh is turned off. Only the load-more footer fetches data.
        this.refreshLayout.setEnableRefresh(false);
        this.refreshFooter = new com.scwang.smartrefresh.layout.footer.ClassicsFooter(AppCore.getInstance().getAppContext());
        this.refreshLayout.setRefreshFooter(this.refreshFooter);
        this.refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                ((CourseListPresenter) SearchActivity.this.presenter).loadCourseList(String.valueOf(SearchActivity.this.pageIndex), String.valueOf(PAGE_SIZE), SearchActivity.this.keyword);
            }
        });
        this.resultDesc = (TextView) this.findViewById(R.id.search_result_desc);
        this.courseListView = (RecyclerView) this.findViewById(R.id.search_list);
        this.courseListView.setLayoutManager(new LinearLayoutManager(this));
        this.courseSearchAdapter = new SearchClassAdapter(this);
        this.courseListView.setAdapter(this.courseSearchAdapter);
        ((CourseListPresenter) this.presenter).loadSearchHistory();
    }

    protected CourseListPresenter<CourseListView> newPresenter() {
        return new CourseListPresenter<>();
    }

    /**
     * Starts a fresh search. It resets paging to page 1, stores the trimmed keyword and hides the
     * history. Null, empty or whitespace-only input only shows a prompt.
     */
    public void search(String keyword) {
        if (keyword != null && !TextUtils.isEmpty(keyword.trim())) {
            this.pageIndex = FIRST_PAGE;
            this.firstPage = true;
            this.keyword = keyword.trim();
            // Clears the no-more-data state left by a previous search, so the footer can load
            // pages again.
            this.refreshLayout.setNoMoreData(false);
            ((CourseListPresenter) this.presenter).loadCourseList(String.valueOf(this.pageIndex), String.valueOf(PAGE_SIZE), this.keyword);
            this.hideHistory();
            this.hideKeyboard();
        } else {
            this.hideKeyboard();
            this.showToast("请输入课程名称");
        }
    }

    /**
     * Rebuilds the history tags from scratch on each call, one tag per entity's content, in list
     * order. A null or empty list hides the whole history section; for example, after the clear
     * button empties the history, the reload lands here and hides it.
     */
    @Override
    public void showCourseCache(List<SearchContentEntity> contentEntities) {
        if (contentEntities != null && contentEntities.size() != 0) {
            this.historyTags = new ArrayList();

            for (int i = 0; i < contentEntities.size(); ++i) {
                TagItem tagItem = new TagItem(contentEntities.get(i).getContent());
                this.historyTags.add(tagItem);
            }

            this.historyTagLayout.setOnTagClickListener(new OnTagClickListener() {
                @Override
                public void onItemClick(FlowTagLayout parent, View view, int position) {
                    // position indexes historyTags, the same list given to the adapter, so it
                    // matches the tapped tag.
                    SearchActivity.this.keyword = SearchActivity.this.historyTags.get(position).getName();
                    SearchActivity.this.searchInput.setText(SearchActivity.this.keyword);
                    SearchActivity.this.search(SearchActivity.this.keyword);
                }
            });
            this.historyTagAdapter = new SearchTagAdapter(this, this.historyTags);
            this.historyTagLayout.setAdapter(this.historyTagAdapter);
            // No-check mode makes tags act as plain buttons with no selected state.
            this.historyTagLayout.setTagCheckedMode(FlowTagLayout.FLOW_TAG_CHECKED_NONE);
            this.historyTagAdapter.notifyDataSetChanged();
        } else {
            this.hideHistory();
        }

    }

    /**
     * Hides both the tag layout and its enclosing section. Nothing in this class shows them again.
     */
    private void hideHistory() {
        this.historyTagLayout.setVisibility(View.GONE);
        this.historyLayout.setVisibility(View.GONE);
    }

    /**
     * itemInfos must not be null, because its size is read first. Example: a search returns 20
     * items with hasNext true, so the list holds 20 and pageIndex becomes 2; load-more then
     * appends the next 20, making 40.
     */
    @Override
    public void showCourses(int totalCount, boolean hasNext, ArrayList<CourseItemInfo> itemInfos) {
        Log.e("示例学堂", "CallBack courseList size = " + itemInfos.size());
        // Tested against pageIndex, so a reply counts as a fresh search only while no later page
        // has been requested.
        if (this.pageIndex == FIRST_PAGE) {
            this.courseList.clear();
        }

        this.courseList.addAll(itemInfos);
        Log.e("示例学堂", "CourseList Size  = " + this.courseList.size());
        this.courseSearchAdapter.setItems(this.courseList);
        // totalCount comes from the reply, not from the number of items shown so far.
        this.resultDesc.setText("共找到" + totalCount + "门\"" + this.keyword + "\"相关的课程");
        this.resultDesc.setVisibility(View.VISIBLE);
        if (hasNext) {
            ++this.pageIndex;
            this.refreshLayout.finishLoadMore();
        } else {
            // Stops the footer from loading until the next search calls setNoMoreData(false).
            this.refreshLayout.finishLoadMoreWithNoMoreData();
        }

        if (this.noCourseTipLayout != null) {
            // Checks the accumulated list, so the tip appears only when page 1 comes back empty.
            if (this.courseList.size() == 0) {
                this.noCourseTipLayout.setVisibility(View.VISIBLE);
                this.noCourseTipText.setText("很抱歉，没有找到“ " + this.keyword + "”相关课程！\n 试试换个关键词搜索");
            } else {
                this.noCourseTipLayout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void hideLoading() {
        // Ends the load-more animation without touching pageIndex, so the next load-more asks for
        // the same page again.
        this.refreshLayout.finishLoadMore();
    }

    private void hideKeyboard() {
        // "input_method" is the name of the system input method service. The lookup can return
        // null, hence the check.
        InputMethodManager imm = (InputMethodManager) this.getSystemService("input_method");
        if (imm != null) {
            imm.hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
        }

    }

}
