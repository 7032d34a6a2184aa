/*
 * Lists bookmarks with an edit mode: when the public isediting flag is true, each row shows a
 * rename button and a checkbox and drops the arrow icon. Checkbox clicks add or remove the row's
 * BookMark in selectedBookMarks, which the owning screen shares with this adapter. Because getView
 * reads the flag on every bind, the owner has to refresh the list after toggling it for rows on
 * screen to change. Renaming opens a dialog, saves the new title through LocalStore and then
 * refreshes the list.
 */
package com.ralnemex.xuancui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.model.book.BookMark;
import com.ralnemex.xuancui.util.ActivityUtil;
import com.ralnemex.xuancui.util.LocalStore;

import greendroid.widget.itemview.ArrowItemView;

import java.util.ArrayList;
import java.util.List;

public class BookMarkAdapter extends BaseAdapter {
    /**
     * Read only in getView, so setting it does not redraw rows already on screen.
     */
    public boolean isediting = false;
    /**
     * 前端选中的删除的书签
     */
    public List<BookMark> selectedBookMarks = new ArrayList<BookMark>();
    private Activity context;
    private List<BookMark> bookMarks;
    private LayoutInflater mInflater;

    public BookMarkAdapter(Activity context, List<BookMark> bookMarks) {
        this.context = context;
        mInflater = LayoutInflater.from(context);

        this.bookMarks = bookMarks;
    }

    /**
     * Unlike getCount and getItem, this replaces a null list with a new empty one and keeps it, so
     * callers can add to the returned list.
     */
    public List<BookMark> getBookMarks() {
        if (this.bookMarks == null) {
            this.bookMarks = new ArrayList<BookMark>();
        }
        return this.bookMarks;
    }

    public void setBookMarks(List<BookMark> bookMarks) {
        this.bookMarks = bookMarks;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        ArrowItemView itemView = (ArrowItemView) convertView;
        if (convertView == null) {
            itemView = (ArrowItemView) mInflater.inflate(R.layout.gd_drawable_edit_arrow_item, null);
            itemView.prepareItemView();
        }

        final BookMark bookMark = (BookMark) getItem(pos);
        itemView.setTag(bookMark);
        // Passing 0 as the drawable in edit mode leaves the row without the arrow icon.
        itemView.setObject(bookMark.title, isediting ? 0 : R.drawable.listarrow);

        final Button editbookmark = (Button) itemView.findViewById(R.id.editbookmark);
        editbookmark.setVisibility(isediting ? View.VISIBLE : View.GONE);
        // A new listener is attached on every bind, so a recycled button always acts on the
        // bookmark of its current row.
        editbookmark.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog layout is inflated with the activity's dialog container as parent,
                // and the current title is filled in for editing.
                View layout = mInflater.inflate(R.layout.add_bookmark_dialog, (ViewGroup) context.findViewById(R.id.dialog));
                final EditText titleEditText = (EditText) layout.findViewById(R.id.title);
                titleEditText.setText(bookMark.title);
                final AlertDialog bookMarkDialog = new AlertDialog.Builder(context)
                        .setTitle("添加书签")
                        .setView(layout)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A title that is blank after trimming is refused with a toast,
                                // and nothing is saved.
                                if (titleEditText.getText().toString().trim().equals("")) {
                                    ActivityUtil.showToast(context, "标题不能我空");
                                } else {
                                    // The title is set on the listed object before the save, so
                                    // the row shows the new title on the next redraw even if the
                                    // save throws.
                                    bookMark.title = titleEditText.getText().toString().trim();
                                    try {
                                        LocalStore.getLocalStoreInstance().saveBookMark(bookMark);
                                        ActivityUtil.showToast(context, "书签修改成功");
                                        notifyDataSetChanged();
                                    } catch (Exception e) {
                                        // The stack trace is logged and the exception message is
                                        // shown in a toast; the dialog is dismissed in both
                                        // outcomes.
                                        Log.e("add BookMark:", Log.getStackTraceString(e));
                                        ActivityUtil.showToast(context, "书签修改出错:" + e.getLocalizedMessage());
                                    }
                                    dialog.dismiss();
                                }

                            }

                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                bookMarkDialog.show();
                // getButton only returns the button after show().
                // The button starts disabled until a non-blank title is typed.
                bookMarkDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                titleEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The trimmed text is checked again after each edit, so "  " keeps OK
                        // disabled while "a " enables it.
                        if (titleEditText.getText().toString().trim().equals("")) {
                            bookMarkDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        } else {
                            bookMarkDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        }
                    }
                });
            }
        });

        final CheckBox check = (CheckBox) itemView.findViewById(R.id.check);
        // The checkbox state is restored from selectedBookMarks on every bind, because a recycled
        // view may still show the state of another row.
        check.setChecked(selectedBookMarks.contains(bookMark));
        check.setVisibility(isediting ? View.VISIBLE : View.GONE);
        check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // When the click listener runs, isChecked already gives the new state, so a tick
                // adds the bookmark and an untick removes it.
                if (check.isChecked()) {
                    selectedBookMarks.add(bookMark);
                } else {
                    selectedBookMarks.remove(bookMark);
                }

            }
        });
        return itemView;
    }

    @Override
    public final int getCount() {
        return bookMarks == null ? 0 : bookMarks.size();
    }

    @Override
    public final Object getItem(int position) {
        return bookMarks == null ? null : bookMarks.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }
}
