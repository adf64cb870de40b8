package com.bradevik.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevik.shop.activity.AddStaffActivity;
import com.bradevik.shop.activity.MainActivity;
import com.bradevik.shop.activity.StaffAdminActivity;
import com.bradevik.shop.bean.StaffBean;

import org.junit.Test;

public class StaffTest extends ShopTestCase {

    /** Adds a staff member on AddStaffActivity as a person does; role is tv_dz or tv_yyy. */
    static AddStaffActivity addStaff(Intent intent, int role, String name) {
        AddStaffActivity add = start(AddStaffActivity.class, intent);
        until(() -> text(add, R.id.tv_account).startsWith("账号md"));
        click(add, role);
        type(add, R.id.et_pw, "pass1234");
        type(add, R.id.et_name, name);
        type(add, R.id.et_phone, "13900000000");
        click(add, R.id.tv_save);
        return add;
    }

    String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_role)).getText()
                + " " + ((TextView) row.findViewById(R.id.tv_account)).getText();
    }

    @Test
    public void homeTaskAddsAStaffMemberWhoCanSignIn() {
        signIn(server.adminAccount, server.adminPassword);
        MainActivity main = start(MainActivity.class, null);
        View panel = main.findViewById(R.id.ll_rw);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("示范门店", text(main, R.id.tv_name));
        assertEquals("敬请期待！", toastAfter(() -> click(main, R.id.rel_add_shop)));
        shadowOf(main).getNextStartedActivity(); // the storage permission request
        click(main, R.id.rel_staff_admin);
        assertEquals(StaffAdminActivity.class.getName(), nextActivity(main).getComponent().getClassName());
        click(main, R.id.rel_staff_admin2);
        assertEquals(StaffAdminActivity.class.getName(), nextActivity(main).getComponent().getClassName());
        click(main, R.id.tv_to_finish);
        AddStaffActivity add = addStaff(nextActivity(main), R.id.tv_yyy, "李营业");
        assertEquals("账号md1002", text(add, R.id.tv_account));
        until(add::isFinishing);
        assertEquals(View.GONE, panel.getVisibility());

        assertEquals(1, signIn("md1002", "pass1234").getStaffInfoDTO().getRole());
        assertEquals(View.GONE, start(MainActivity.class, null).findViewById(R.id.ll_rw).getVisibility());
    }

    @Test
    public void staffAdminListsPagesEditsAndReloads() {
        signIn(server.adminAccount, server.adminPassword);
        for (int i = 1; i <= 10; i++) {
            AddStaffActivity add = addStaff(null, R.id.tv_yyy, "员工" + i);
            until(add::isFinishing);
        }
        StaffAdminActivity admin = start(StaffAdminActivity.class, null);
        ListView list = admin.findViewById(R.id.lv_staff);
        until(() -> list.getCount() == 10);
        assertEquals("店主 超级管理员 账号md1001", row(list, 0));
        list.setSelection(9);
        until(() -> list.getCount() == 11);
        assertEquals("员工10 营业员 账号md1011", row(list, 10));

        click(admin, R.id.tv_add);
        assertEquals(AddStaffActivity.class.getName(), nextActivity(admin).getComponent().getClassName());
        list.performItemClick(null, 1, 1);
        Intent edit = nextActivity(admin);
        assertEquals("edit", edit.getStringExtra("type"));
        assertEquals("md1002", ((StaffBean.ListBean) edit.getSerializableExtra("bean")).getLoginAccount());
        AddStaffActivity editor = start(AddStaffActivity.class, edit);
        assertEquals("员工1", text(editor, R.id.et_name));
        assertEquals("13900000000", text(editor, R.id.et_phone));
        type(editor, R.id.et_name, "张店长");
        click(editor, R.id.tv_dz);
        assertEquals("修改信息成功！", toastAfter(() -> click(editor, R.id.tv_save)));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        shadowOf(admin).receiveResult(edit, Activity.RESULT_OK, null);
        until(() -> row(list, 1).equals("张店长 店长 账号md1002"));
    }

    @Test
    public void aManagerAddsOnlyClerksAndEveryFieldIsNeeded() {
        signIn(server.adminAccount, server.adminPassword);
        until(addStaff(null, R.id.tv_dz, "王店长")::isFinishing);
        signIn("md1002", "pass1234");
        AddStaffActivity add = start(AddStaffActivity.class, null);
        until(() -> text(add, R.id.tv_account).equals("账号md1003"));
        assertEquals(View.GONE, add.findViewById(R.id.tv_dz).getVisibility());
        assertEquals("请输入密码！", toastAfter(() -> click(add, R.id.tv_save)));
        type(add, R.id.et_pw, "pass1234");
        assertEquals("请输入姓名！", toastAfter(() -> click(add, R.id.tv_save)));
        type(add, R.id.et_name, "赵营业");
        assertEquals("请输入手机号！", toastAfter(() -> click(add, R.id.tv_save)));
        type(add, R.id.et_phone, "13900000003");
        assertEquals("新增员工成功！", toastAfter(() -> click(add, R.id.tv_save)));
        assertEquals(1, signIn("md1003", "pass1234").getStaffInfoDTO().getRole());
    }
}
