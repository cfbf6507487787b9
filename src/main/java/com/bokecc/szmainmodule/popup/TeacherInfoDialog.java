/*
 * Shows a teacher's avatar, name, title and introduction in a full-width dialog pinned to the
 * bottom of the screen. setCourseDetail must run before the fragment's view is created, because
 * onViewCreated reads the stored course detail without a null check. onCreateDialog configures the
 * window, onCreateView inflates the content, and onViewCreated fills the fields. onViewCreated
 * also wires the close view to dismiss the dialog kept in the field.
 */
package com.bokecc.szmainmodule.popup;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.bean.CourseDetailInfo;

import de.hdodenhof.circleimageview.CircleImageView;

public class TeacherInfoDialog extends DialogFragment {

    /**
     * Kept from onCreateDialog so that the close view's click handler can dismiss it.
     */
    Dialog dialog;

    CircleImageView headIcon;
    TextView nameText, titleText, infoText, closeView;

    /**
     * Supplied only through setCourseDetail and read in onViewCreated.
     */
    CourseDetailInfo courseDetail;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A tap outside leaves the dialog open, so the close view in the layout is the way out.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Bottom gravity with full width pins the dialog as a strip along the bottom edge, and the
        // height keeps the window's current value.
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so its root gets no layout parameters from a
        // parent.
        return inflater.inflate(R.layout.teacher_info_popup_diaog, null);
    }

    public void setCourseDetail(CourseDetailInfo detailInfo) {
        this.courseDetail = detailInfo;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headIcon = view.findViewById(R.id.teacher_head_icon);
        // The avatar loads only when a URL is present; an empty or null value leaves the image
        // view as laid out. Glide gets the application context, so the load is not tied to this
        // fragment's lifecycle.
        if (!TextUtils.isEmpty(courseDetail.teacherHeadimage)) {
            com.bumptech.glide.Glide.with(AppCore.getInstance().getAppContext())
                    .load(courseDetail.teacherHeadimage)
                    .into(headIcon);
        }

        nameText = view.findViewById(R.id.teacher_name);
        // Name, title and introduction are copied straight from the course detail with no checks.
        nameText.setText(courseDetail.teacherName);

        titleText = view.findViewById(R.id.teacher_title);
        titleText.setText(courseDetail.teacherTitle);

        infoText = view.findViewById(R.id.teacher_info);
        infoText.setText(courseDetail.teacherInfo);

        closeView = view.findViewById(R.id.close_teacher_info);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
