/*
 * Builds a panel that lists rebate records for one of two tabs and reloads them from the server
 * when the tab changes or a submission succeeds. getInstance constructs a new instance, which
 * inflates the layout, wires the list, the radio tabs and the close and back buttons, then fetches
 * the first tab. Each fetch goes through getdata, which adds the rows of the latest response to
 * the shared datas list that the inner adapter draws from. The Select field is shared by the
 * request, the row rendering and the click handling, so all three follow the current tab.
 */
package com.u2.sdk.sideview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.u2.sdk.domain.HamePageMessage;
import com.u2.sdk.domain.RatabeListResult;
import com.u2.sdk.domain.TextDialog;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class WindowRabate implements View.OnClickListener {
    private ListView rabate_list;
    /**
     * Holds only the most recent instance; getInstance replaces it on every call.
     */
    private static WindowRabate windowRabate;
    private final Context mContext;
    /**
     * Static root of the latest instance, written by the constructor, so getInstance can return it
     * after constructing.
     */
    private static LinearLayout containerView;
    private final TextView close;
    /**
     * Backing list for the adapter; callers clear it before each reload, and only the latest
     * response adds to it.
     */
    private final List<RatabeListResult.CBean> datas = new ArrayList<>();
    private ListAdapter adapter;
    private final LayoutInflater inflater;
    private RadioGroup RadG;
    private RadioButton rad1;
    private RadioButton rad2;
    private static final int TYPE_WAIT = 0;
    /**
     * Current tab: TYPE_WAIT (0) for rad1, 1 for any other button; it is sent to fanliList and
     * read by getView and the item click, so it is set before each clear and reload.
     */
    private int Select;
    /** Counts list requests, so only the latest one fills the list. */
    private int requests;
    private final ImageView back;

    /**
     * Runs with Select still 0, so the first fetch always loads the TYPE_WAIT tab.
     */
    public WindowRabate(Context context) {
        mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "window_rabate"), null);
        close = containerView.findViewById(MResource.getIdByName(context, "id", "close"));
        close.setOnClickListener(this);
        back = containerView.findViewById(MResource.getIdByName(context, "id", "back"));
        back.setOnClickListener(this);
        init();
        getdata();
    }

    /**
     * Both branches end by constructing a new instance, so each call inflates a fresh layout and
     * returns that new root rather than the previous one.
     */
    public static LinearLayout getInstance(Context context) {
        if (containerView == null) {
            windowRabate = new WindowRabate(context);
        } else {
            windowRabate = null;
            containerView = null;
            windowRabate = new WindowRabate(context);
        }
        return containerView;
    }

    private void init() {
        rabate_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "rabate_list"));
        adapter = new ListAdapter();
        rabate_list.setAdapter(adapter);
        rabate_list .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When a row has no date, its time and money are copied into date and user_amount
                // on the bean itself, so the submit view and later redraws of that row see the
                // copied values.
                if (datas.get(position).getDate() == null || "".equals(datas.get(position).getDate())) {
                    datas.get(position).setDate(datas.get(position).getTime());
                    datas.get(position).setUser_amount(datas.get(position).getMoney());
                }
                // Clicks open the submit view only on the TYPE_WAIT tab, or on the other tab for
                // rows whose state is -1; other rows ignore the click.
                if (Select == TYPE_WAIT || -1 == datas.get(position).getState()) {
                    WindowHomePage.addView(WindowRabateSumbit.getInstance(mContext, datas.get(position), new HamePageMessage() {
                        @Override
                        public void sendMessage(boolean message) {
                            // A true result clears the rows and reloads the tab that is selected
                            // at that moment.
                            if (message) {
                                datas.clear();
                                getdata();
                            }
                        }
                    }));
                }

            }
        });
        RadG = containerView.findViewById(MResource.getIdByName(mContext,"id","RadG"));
        rad1 = containerView.findViewById(MResource.getIdByName(mContext,"id","rad1"));
        rad2 = containerView.findViewById(MResource.getIdByName(mContext,"id","rad2"));
        RadG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Example: checking rad2 sets Select to 1, empties the list and requests the tab-1
                // records.
                if (checkedId == rad1.getId()){
                    Select = TYPE_WAIT;
                    datas.clear();
                    getdata();

                }else {
                    Select = 1 ;
                    datas.clear();
                    getdata();
                }
            }
        });
    }

    private void getdata() {
        // Example: two quick tab switches give requests 2 and 3; if the response for 2 arrives
        // after 3 was issued, 2 != 3 and its rows are dropped.
        final int request = ++requests;
        new U2Task<>(new U2TaskCore<RatabeListResult>() {

            @Override
            public RatabeListResult doInBackground() {
                return U2HttpApi.getInstance(mContext).fanliList(Select);
            }

            @Override
            public void onPostExecute(RatabeListResult data) {
                // Rows are added only for the latest request, when the response is non-null and
                // its A field is "1"; otherwise the list stays as it was (empty after a clear) but
                // is still refreshed.
                if (request == requests && data != null && "1".equals(data.getA())) {
                    datas.addAll(data.getC());
                }
                // The adapter is notified even when rows are dropped, so a list cleared before the
                // request is shown empty.
                adapter.notifyDataSetChanged();
            }
        }).execute();
    }

    @Override
    public void onClick(View view) {
        if (back.getId() == view.getId()){
            WindowHomePage.remove();
        }
        // Both ids are checked independently; a view matching neither does nothing.
        if (close.getId() == view.getId()) {
            WindowHomePage.GoneViewshowFloat();
        }
    }

    /**
     * Reads datas directly, so positions are indexes into that list and the item id is the
     * position.
     */
    class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated and filled from scratch on every call.
            View row = View.inflate(mContext, MResource.getIdByName(mContext,"layout","window_rabate_item"), null);
            ImageView game_icon = row.findViewById(MResource.getIdByName(mContext,"id","game_icon"));
            TextView game_name = row.findViewById(MResource.getIdByName(mContext,"id","game_name"));
            TextView time = row.findViewById(MResource.getIdByName(mContext,"id","time"));
            TextView money = row.findViewById(MResource.getIdByName(mContext,"id","money"));
            TextView status = row.findViewById(MResource.getIdByName(mContext,"id","status"));
            TextView exp = row.findViewById(MResource.getIdByName(mContext,"id","exp"));
            TextView tv = row.findViewById(MResource.getIdByName(mContext,"id","tv"));
            Util.loadImage(datas.get(position).getImage(), game_icon,2);
            game_name.setText(datas.get(position).getGamename());
            time.setText(datas.get(position).getDate());
            money.setText(datas.get(position).getUser_amount() + "");
            // The TYPE_WAIT tab hides the extra text, its trigger and the status, and shows date
            // and user_amount; the other tab overwrites them with uptime and money.
            if (Select == TYPE_WAIT){
                tv.setVisibility(View.GONE);
                exp.setVisibility(View.GONE);
                status.setVisibility(View.GONE);
            }else {
                time.setText(datas.get(position).getUptime());
                money.setText(datas.get(position).getMoney() + "");
               // With ext_pt present, its text is shown and tapping tv opens a dialog with the
               // same text; without it, both views are hidden.
               if (datas.get(position).getExt_pt() != null){
                   exp.setText(datas.get(position).getExt_pt());
                   tv.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           TextDialog  textDialog = new TextDialog(mContext,datas.get(position).getExt_pt(),true);
                           textDialog.show();
                       }
                   });
               } else {
                   tv.setVisibility(View.GONE);
                   exp.setVisibility(View.GONE);
               }

                // Each of the four state codes gets its own label; any other code leaves the
                // status text empty.
                String stateText = "";
                switch (datas.get(position).getState()){
                    case  2:
                        stateText = "处理中";
                        break;
                    case  1:
                        stateText = "通过";
                        break;
                    case 0:
                        stateText = "待处理";
                        break;
                    case -1:
                        stateText = "驳回";
                        break;
                }
                status.setText(stateText);
            }
            return row;
        }
    }

}
