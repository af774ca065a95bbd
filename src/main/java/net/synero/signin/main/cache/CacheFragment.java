/*
 * Shows the sign-in records cached on the device for the stored user name and lets the user open
 * or delete them. Records are reloaded when the view is created, when the fragment becomes visible
 * again after the tab host hid it, and when a MSG_UPDATE_CACHE message arrives through ParamStore.
 * A tap sends the record's fields to UploadActivity; a long press asks for confirmation, then
 * deletes the record and its media rows by guid and reloads. initViews must run before loadData,
 * which uses the dialog, empty view and adapter it creates.
 */
package net.synero.signin.main.cache;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.flyco.dialog.widget.MaterialDialog;

import java.util.List;

import net.synero.shzh.signin.R;
import net.synero.signin.base.BaseFragment;
import net.synero.signin.dbmodel.MediaTable;
import net.synero.signin.dbmodel.SigninRecordDao;
import net.synero.signin.dbmodel.SigninRecordTable;
import net.synero.signin.main.upload.UploadActivity;
import net.synero.signin.util.ParamStore;
import net.synero.signin.util2.PreferenceUtils;
import net.synero.signin.widget.dialog.LoadingDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CacheFragment extends BaseFragment {

    private View rootView;
    private ListView listView;
    private CacheAdapter adapter;
    private LoadingDialog loadingDialog;
    private TextView emptyView;

    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.lvContent);
        adapter = new CacheAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        loadingDialog = new LoadingDialog(getActivity());
        emptyView = (TextView) rootView.findViewById(R.id.shownodata);
    }

    /**
     * Runs the query synchronously on the calling thread, so the loading dialog is shown and
     * cancelled within this same call.
     */
    private void loadData() {
        SigninRecordDao dao = new SigninRecordDao();
        loadingDialog.show();
        // The user name comes from preferences with an empty-string default; the concatenation
        // turns the result into a String.
        List<SigninRecordTable> records = dao.getQdsbList("" + PreferenceUtils.getPreference(getActivity(), "USERNAME", ""));
        loadingDialog.cancel();
        // A null result and an empty list are handled alike: the empty-state text is shown and the
        // adapter cleared.
        if (records != null && records.size() > 0) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            adapter.setRecords(records);
        } else {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.clear();
        }
    }

    /**
     * An empty or null guid only shows a toast; nothing is deleted.
     */
    private void deleteRecord(String guid) {
        if (TextUtils.isEmpty(guid)) {
            showToast(getString(R.string.signin_upload_guid_not_find));
        } else {
            // Both tables share the guid key, so the record and every media row attached to it are
            // removed before the list is reloaded.
            new Delete().from(SigninRecordTable.class).where("guid = ?", guid).execute();
            new Delete().from(MediaTable.class).where("guid = ?", guid).execute();
            loadData();
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The tag is the holder set by CacheAdapter.getView, so holder.record is this row's
            // record.
            final CacheAdapter.CacheItemHolder holder = (CacheAdapter.CacheItemHolder) view.getTag();
            Intent intent = new Intent(getContext(), UploadActivity.class);
            // Status 3 plus the record's fields; type is true only for sign-in type 1, matching
            // the label the adapter chose.
            intent.putExtra("UPLOAD_STATU", 3);
            intent.putExtra("tname", holder.record.tname);
            intent.putExtra("addr", holder.record.addr);
            intent.putExtra("worktip", holder.record.worktip);
            intent.putExtra("UPLOAD_GUID", holder.record.guid);
            intent.putExtra("lttd", holder.record.lttd);
            intent.putExtra("lgtd", holder.record.lgtd);
            intent.putExtra("poidName", holder.record.poiname);
            intent.putExtra("type", holder.record.signin_type == 1);
            intent.putExtra("tuid", holder.record.tuid);
            intent.putExtra("UPLOAD_AREACODE", holder.record.tareacode);
            intent.putExtra("UPLOAD_TIME", holder.record.signin_time);
            getActivity().startActivity(intent);
        }

    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            final CacheAdapter.CacheItemHolder holder = (CacheAdapter.CacheItemHolder) view.getTag();
            com.flyco.animation.FadeEnter.FadeEnter showAnim = new com.flyco.animation.FadeEnter.FadeEnter();
            com.flyco.animation.FadeExit.FadeExit dissmissAnim = new com.flyco.animation.FadeExit.FadeExit();
            final MaterialDialog dialog = new MaterialDialog(getActivity());
            dialog.content("是否删除数据?")
                    .isTitleShow(false)
                    .showAnim(showAnim)
                    .dismissAnim(dissmissAnim)
                    .show();

            // The first listener only closes the dialog; the second deletes this row's record by
            // guid and then closes it.
            dialog.setOnBtnClickL(new com.flyco.dialog.listener.OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    dialog.dismiss();
                }
            }, new com.flyco.dialog.listener.OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    deleteRecord(holder.record.guid);
                    dialog.dismiss();
                }
            });
            // Returning true consumes the long press so the tap handler does not also open the
            // upload screen.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.signin_fragment_cache, container, false);
        // Registered here and unregistered in onDestroyView, so update messages are handled only
        // while the view exists.
        ParamStore.register(this);
        initViews();
        loadData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        ParamStore.unregister(this);
        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ParamStore event) {
        // Messages with any other key on the same bus are ignored.
        if (event.getKey().equals("MSG_UPDATE_CACHE")) {
            loadData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The tab host hides and shows this fragment instead of recreating it, so onCreateView
        // does not run again; reloading here picks up records changed while another tab was
        // showing.
        if (!hidden) {
            loadData();
        }
        super.onHiddenChanged(hidden);
    }
}
