/*
 * Lists locally stored sign-in records as rows showing day, time, place name, address and sign-in
 * kind. The list is replaced as a whole by setRecords or emptied by clear, and both refresh the
 * list view. getView builds or reuses a row, fills it from the record at that position and stores
 * a holder as the view tag. The holder carries the record and its media file paths, which click
 * handlers read back from the tapped view.
 */
package net.synero.signin.main.cache;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.synero.shzh.signin.R;
import net.synero.signin.dbmodel.MediaTable;
import net.synero.signin.dbmodel.SigninRecordDao;
import net.synero.signin.dbmodel.SigninRecordTable;
import net.synero.signin.util2.DateUtils;

import org.json.JSONArray;

public class CacheAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    /**
     * Starts empty so getCount is zero before setRecords is called; setRecords keeps the caller's
     * list itself rather than copying it.
     */
    private List<SigninRecordTable> records;

    public CacheAdapter(Context context, JSONArray ja) {
        records = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Row tag: the row's text views plus the record and its media file paths, refilled on every
     * bind for click handlers.
     */
    public class CacheItemHolder {
        public TextView dateView;
        public TextView timeView;
        public TextView addressView;
        public TextView poiView;
        public TextView typeView;
        public ArrayList<String> filePaths;
        public SigninRecordTable record;
    }

    /**
     * Queries the media rows stored under the record's guid and keeps only their file paths,
     * replacing any list left from the row's previous record.
     */
    private void loadFiles(CacheItemHolder holder, SigninRecordTable signinRecordTable) {
        holder.filePaths = new ArrayList<>();
        SigninRecordDao signinRecordDao = new SigninRecordDao();
        List<MediaTable> mediaTables = signinRecordDao.getFileList(signinRecordTable.guid);
        for (int i = 0; i < mediaTables.size(); i++) {
            MediaTable mediaTable = mediaTables.get(i);
            holder.filePaths.add(mediaTable.filepath);
        }
    }

    public SigninRecordTable getRecord(int position) {
        return records.get(position);
    }

    public void clear() {
        records.clear();
        notifyDataSetChanged();
    }

    public void setRecords(List<SigninRecordTable> list) {
        this.records = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return getRecord(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids change whenever the list is replaced.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CacheItemHolder holder;
        if (view == null) {
            holder = new CacheItemHolder();
            view = inflater.inflate(R.layout.signin_record_item, null, false);
            holder.dateView = (TextView) view.findViewById(R.id.tvDate);
            holder.timeView = (TextView) view.findViewById(R.id.tvTime);
            holder.addressView = (TextView) view.findViewById(R.id.tvAddr);
            holder.typeView = (TextView) view.findViewById(R.id.tvType);
            holder.poiView = (TextView) view.findViewById(R.id.tvPoinName);
        } else {
            // A recycled row already carries its holder as tag; every field is overwritten below
            // for the new position.
            holder = (CacheItemHolder) view.getTag();
        }
        SigninRecordTable record = getRecord(i);
        // Day number shown enlarged and bold
        SpannableString spannableString = new SpannableString(DateUtils.convertDateFormat(record.signin_time, "yyyy年MM月dd日 HH:mm", "dd MM月"));
        spannableString.setSpan(new RelativeSizeSpan(2f), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.dateView.setText(spannableString);
        holder.timeView.setText(DateUtils.convertDateFormat(record.signin_time, "yyyy年MM月dd日 HH:mm", "HH:mm"));
        holder.poiView.setText(record.poiname);
        holder.addressView.setText(record.addr);
        // Type 1 gets the signin_locate text; any other value gets the signin_main_offsite text.
        if (record.signin_type == 1) {
            holder.typeView.setText(R.string.signin_locate);
        } else {
            holder.typeView.setText(R.string.signin_main_offsite);
        }
        holder.record = record;
        // Runs a database query on every bind, recycled rows included, so holder.filePaths always
        // belongs to holder.record.
        loadFiles(holder, record);
        // Set after the holder is filled; CacheFragment's click listeners read the record from
        // this tag.
        view.setTag(holder);
        return view;
    }
}
