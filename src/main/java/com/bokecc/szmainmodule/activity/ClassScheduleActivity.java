/*
 * Shows a week calendar with the class time table for the selected day beneath it, loaded through
 * ClassScheduleViewModel. The calendar opens on today. Its range runs from DateUtils' start time
 * to its end time, each widened by fourteen days. Every calendar change updates the month label
 * and asks the ViewModel to load that date. The LiveData observer then passes the list to the
 * adapter and switches between the list and an empty-state layout.
 */
package com.bokecc.szmainmodule.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.base.BaseNetworkActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.adapter.TimeTableAdapter;
import com.bokecc.szmainmodule.bean.TimeTableInfo;
import com.bokecc.szmainmodule.viewmodel.ClassScheduleViewModel;
import com.bokecc.util.DateUtils;
import com.bokecc.widget.SZActionBarView;
import com.necer.enumeration.SelectedModel;
import com.necer.calendar.WeekCalendar;

import java.util.ArrayList;
import java.util.Date;

import org.joda.time.LocalDate;

public class ClassScheduleActivity extends BaseNetworkActivity {

  protected SelectedModel selectedModel;
  private SZActionBarView actionBarView;
  private WeekCalendar weekCalendar;
  private TextView monthTextView;
  private RecyclerView timeTableRecyclerView;
  private TimeTableAdapter timeTableAdapter;
  private ClassScheduleViewModel viewModel;
  private LinearLayout noLiveLayout;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // ViewModelProviders scopes the ViewModel to this activity, so the same instance and its
    // LiveData survive configuration changes.
    viewModel = ViewModelProviders.of(this).get(ClassScheduleViewModel.class);
    // If the caller did not put this extra, the value is null, and that null is what
    // setSelectedMode receives.
    selectedModel = (SelectedModel) getIntent().getSerializableExtra("selectedModel");
    setContentView(R.layout.activity_class_schedule);
    actionBarView = (SZActionBarView) findViewById(R.id.actionbar_view);
    actionBarView.setTitle("课程表");
    actionBarView.setBackListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
    noLiveLayout = (LinearLayout) findViewById(R.id.ll_no_live);
    monthTextView = (TextView) findViewById(R.id.tv_month);
    weekCalendar = (WeekCalendar) findViewById(R.id.weekCalendar);
    weekCalendar.setSelectedMode(selectedModel);
    timeTableRecyclerView = (RecyclerView) findViewById(R.id.rv_time_table);
    timeTableRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    timeTableAdapter = new TimeTableAdapter(this);
    timeTableRecyclerView.setAdapter(timeTableAdapter);
    long millis = System.currentTimeMillis();
    // calendar range reaches two weeks beyond both ends
    String start = DateUtils.formatDate(new Date(DateUtils.getStartMillis() - 1209600000L));
    String end = DateUtils.formatDate(new Date(DateUtils.getEndMillis() + 1209600000L));
    String initDate = DateUtils.formatDate(new Date(millis));
    weekCalendar.setDateInterval(start, end, initDate);
    weekCalendar.setOnCalendarChangedListener(new com.necer.listener.OnCalendarChangedListener() {
      @Override public void onCalendarChange(com.necer.calendar.BaseCalendar baseCalendar, int year, int month,
          LocalDate localDate) {
        monthTextView.setText(month + "月");
        // Joda's LocalDate.toString gives the ISO yyyy-MM-dd form, e.g. 2-digit month and day,
        // which is the string handed to the ViewModel.
        viewModel.loadTimeTable(localDate.toString());
      }
    });
    loadTimeTable();
  }

  private void loadTimeTable() {
    Observer<ArrayList<TimeTableInfo>> timeTableLiveDataObserver =
        new Observer<ArrayList<TimeTableInfo>>() {
      @Override public void onChanged(@Nullable ArrayList<TimeTableInfo> timeTableInfos) {

        // A null value leaves the current list and visibility untouched.
        if (timeTableInfos == null) {
          return;
        }

        // The empty list still goes to the adapter, so rows from a previous day are cleared before
        // the empty-state layout replaces the list.
        if (timeTableInfos.size() == 0) {
          timeTableAdapter.setTimeTables(timeTableInfos);
          noLiveLayout.setVisibility(View.VISIBLE);
          timeTableRecyclerView.setVisibility(View.GONE);
        } else {
          timeTableAdapter.setTimeTables(timeTableInfos);
          noLiveLayout.setVisibility(View.GONE);
          timeTableRecyclerView.setVisibility(View.VISIBLE);
        }
      }
    };

    // With this activity as lifecycle owner, the observer gets updates only while the activity is
    // active and is removed when it is destroyed.
    viewModel.getTimeTables().observe(this, timeTableLiveDataObserver);
  }

  /**
   * Public with one View parameter, the signature Android needs for click handlers named by
   * android:onClick in a layout.
   */
  public void lastMonth(View view) {
    weekCalendar.toLastPager();
  }

  public void nextMonth(View view) {
    weekCalendar.toNextPager();
  }

  public void today(View view) {
    weekCalendar.toToday();
  }
}
