/*
 * Shows the merchant's staff in a paged list and opens AddStaffActivity to add a member or edit
 * the tapped one. onCreate reads the signed-in LoginBean, sets up the adapter and listeners in
 * initView, then requests page 1 through getList. Scrolling to the bottom raises page and requests
 * again, and the reply is appended. A RESULT_OK from AddStaffActivity resets page to 1, so the
 * next reply replaces the rows. The scroll listener and the network callback share page, isLoading
 * and isEnd, which decide whether another request may start.
 */
package com.bradevik.shop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bradevik.shop.App;
import com.bradevik.shop.R;
import com.bradevik.shop.base.BaseActivity;
import com.bradevik.shop.bean.LoginBean;
import com.bradevik.shop.bean.StaffBean;
import com.bradevik.shop.net.NetConfig;
import com.bradevik.shop.net.NetUtils;
import com.bradevik.shop.net.NetUtils.NetResponseListener;
import com.bradevik.shop.utils.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 员工管理
 */
@ContentView(R.layout.activity_staff_admin)
public class StaffAdminActivity extends BaseActivity {
    /**
     * Filled by xUtils injection in BaseActivity.onCreate, so it is usable only after
     * super.onCreate has run.
     */
    @ViewInject(R.id.lv_staff)
    ListView lv_staff;

    /**
     * Labels indexed by the numeric role: getView reads ROLES[role] directly, so roles 0, 1 and 2
     * map to these three entries in order.
     */
    private static final String[] ROLES = {"店长", "营业员", "超级管理员"};

    Context mContext;
    LoginBean loginBean;
    /**
     * Backing rows for the adapter. Only a page-1 reply clears them; every later page is appended.
     */
    List<StaffBean.ListBean> list = new ArrayList<>();
    BaseAdapter adapter;
    /**
     * 1-based page number sent to the server. The scroll listener increments it before each
     * load-more request.
     */
    int page = 1;
    /**
     * True from the moment a request is sent until its callback runs. While it is set, onScroll
     * cannot start a duplicate request.
     */
    boolean isLoading = false;
    /**
     * Set when a page returns fewer rows than NetConfig.limit; after that, scrolling requests no
     * more pages.
     */
    boolean isEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        loginBean = App.getInstance().getLoginBean();
        // initView must come before getList, because the network callback calls
        // adapter.notifyDataSetChanged and the adapter is created in initView.
        initView();
        getList();
    }

    private void initView() {
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    // A row is inflated only when no recycled view is given; a recycled row has
                    // every field overwritten below.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_staff, parent, false);
                }
                StaffBean.ListBean bean = list.get(position);
                ((TextView) convertView.findViewById(R.id.tv_name)).setText(bean.getRealName());
                ((TextView) convertView.findViewById(R.id.tv_role)).setText(ROLES[bean.getRole()]);
                ((TextView) convertView.findViewById(R.id.tv_account)).setText("账号" + bean.getLoginAccount());
                ((TextView) convertView.findViewById(R.id.tv_phone)).setText(bean.getBingdingPhone());
                return convertView;
            }
        };
        lv_staff.setAdapter(adapter);
        lv_staff.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, AddStaffActivity.class);
                intent.putExtra("type", "edit");
                // The whole ListBean is passed as an extra, which works because it is
                // Serializable.
                intent.putExtra("bean", list.get(position));
                // Request code 1 is shared with the add button. onActivityResult ignores the code
                // and refreshes on any RESULT_OK.
                startActivityForResult(intent, 1);
            }
        });
        lv_staff.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //滑到底部加载下一页
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !isLoading && !isEnd) {
                    // Example: with 3 rows loaded, firstVisibleItem 0 and visibleItemCount 3 give
                    // 3 >= 3, so page moves from 1 to 2. The totalItemCount > 0 check keeps an
                    // empty list from firing this before the first page arrives.
                    page++;
                    getList();
                }
            }
        });
    }

    @Event({R.id.tv_add})
    private void onClick(View view) {
        startActivityForResult(new Intent(mContext, AddStaffActivity.class), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK refreshes; a cancelled screen leaves list and page unchanged. Setting
        // page to 1 makes the callback clear list before adding rows.
        if (resultCode == RESULT_OK) {
            page = 1;
            getList();
        }
    }

    //员工列表
    private void getList() {
        Map<String, String> map = new HashMap<>();
        // Scopes the request to the signed-in member's merchantDetailId, so loginBean and its
        // StaffInfoDTO must already be set.
        map.put("merchantDetailId", loginBean.getStaffInfoDTO().getMerchantDetailId());
        map.put("token", SPUtil.getToken(this));
        map.put("page", String.valueOf(page));
        map.put("limit", String.valueOf(NetConfig.limit));
        // Set before the request goes out, so onScroll cannot start another request while this one
        // is pending.
        isLoading = true;
        NetUtils.getInstance().get("/merchant/merchantstaffinfo/list", map, new NetResponseListener() {
            @Override
            public void onSuccess(String str, boolean isSuccess) {
                // Cleared on every callback, whether or not isSuccess is true, so a failed request
                // does not block later scrolls. page keeps its incremented value.
                isLoading = false;
                if (isSuccess) {
                    StaffBean staffBean = new Gson().fromJson(str, StaffBean.class);
                    // A page-1 reply replaces the rows; any later page appends to them.
                    if (page == 1) {
                        list.clear();
                    }
                    list.addAll(staffBean.getList());
                    // If limit were 10, a reply of 7 rows sets isEnd. Exactly 10 rows leaves it
                    // false, so one more request can return 0 rows and set it then.
                    isEnd = staffBean.getList().size() < NetConfig.limit;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
