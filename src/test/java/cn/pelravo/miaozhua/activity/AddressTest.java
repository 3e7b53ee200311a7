/*
 * Drives the address list and creation screens end to end against StandInServer. A signed-in user
 * with one address sees it listed. The create form refuses a missing field, then a non-numeric
 * room, and finally saves a complete address. The list reloads once it receives RESULT_OK.
 */
package cn.pelravo.miaozhua.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import cn.pelravo.miaozhua.R;
import cn.pelravo.miaozhua.StandInTestCase;
import cn.pelravo.miaozhua.model.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends StandInTestCase {

    @Test
    public void listShowsAddressesAndReloadsAfterCreatingOneWhichRefusesAnEmptyField() throws Exception {
        User user = signIn();
        addAddress(user, "张三", 5, 302);
        String phone = user.getMobilePhoneNumber();
        AddressListActivity addresses = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        ListView list = (ListView) addresses.findViewById(R.id.list_addresses);
        // The list loads in the background, so the test waits instead of reading it at once.
        waitUntil(() -> list.getCount() == 1);
        // Each row is the consignee, the phone, and the building plus 栋 plus the room, separated
        // by spaces; building 5 and room 302 give 5栋302.
        assertEquals("张三 " + phone + " 5栋302", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        // A row click does not finish a list opened this way.
        assertFalse(addresses.isFinishing());

        shadowOf(addresses).clickMenuItem(R.id.action_address_list_create);
        ShadowActivity.IntentForResult create = shadowOf(addresses).getNextStartedActivityForResult();
        CreateAddressActivity form = Robolectric.buildActivity(CreateAddressActivity.class, create.intent).setup().get();
        ((EditText) form.findViewById(R.id.edit_create_address_name)).setText("李四");
        ((EditText) form.findViewById(R.id.edit_create_address_phone)).setText("13812345678");
        ((EditText) form.findViewById(R.id.edit_create_address_building_no)).setText("7");
        shadowOf(form).clickMenuItem(R.id.action_create_address_save);
        assertEquals("请检查是否填写完整", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.edit_create_address_room_no)).setText("101室");
        shadowOf(form).clickMenuItem(R.id.action_create_address_save);
        assertEquals("请填写正确的楼栋号和寝室号", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.edit_create_address_room_no)).setText("101");
        shadowOf(form).clickMenuItem(R.id.action_create_address_save);
        waitUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Handing RESULT_OK back to the list makes it fetch again, and the new address is expected
        // in the second row.
        shadowOf(addresses).receiveResult(create.intent, Activity.RESULT_OK, null);
        waitUntil(() -> list.getCount() == 2);
        assertEquals("李四 13812345678 7栋101", list.getItemAtPosition(1));
    }
}
