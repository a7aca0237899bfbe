/*
 * Shows a management menu of four fixed rows in a rounded list. The title button opens the options
 * menu. setListData builds the rows, and a SimpleAdapter binds their "text" values to the list
 * items. A click is dispatched by row position: the first three rows show a toast, and the fourth
 * opens the effect manager reply screen.
 */
package cn.evderio.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.evderio.app.R;
import cn.evderio.app.common.UIHelper;
import cn.evderio.app.widget.CornerListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManageActivity extends TabBaseActivity {
	private Button btnTitleSetting;
	private CornerListView cornerListView = null;
	/**
	 * Each row is a map with the single key "text", matching the adapter's from-array.
	 */
	private List<Map<String, String>> listData = null;
	private SimpleAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_manage);

		initView();
	}

	private void initView() {
		btnTitleSetting = (Button) findViewById(R.id.title_setting_button);
		btnTitleSetting.setOnClickListener(new View.OnClickListener() {// 小设置列表

					@Override
					public void onClick(View v) {
						openOptionsMenu();
					}
				});

		cornerListView = (CornerListView) findViewById(R.id.more_list);
		// Must run before the adapter is built, because the SimpleAdapter takes this list, which
		// is null until then.
		setListData();
		// Binds key "text" to the view R.id.more_list_item_text in each zh_manage_list_item row.
		adapter = new SimpleAdapter(getApplicationContext(), listData,
				R.layout.zh_manage_list_item, new String[] { "text" },
				new int[] { R.id.more_list_item_text });
		cornerListView.setAdapter(adapter);
		cornerListView
				.setOnItemClickListener(new OnItemListSelectedListener());
	}

	/**
	 * Row order defines the positions handled by OnItemListSelectedListener: user info 0, post 1,
	 * comment 2, effect 3. Reordering rows means updating that switch.
	 */
	private void setListData() {
		listData = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("text", getResources().getText(R.string.manage_menu_userinfo)
				.toString());
		listData.add(map);
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("text", getResources().getText(R.string.manage_menu_post)
				.toString());
		listData.add(map1);
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("text", getResources().getText(R.string.manage_menu_comment)
				.toString());
		listData.add(map2);
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("text", getResources().getText(R.string.manage_menu_effect)
				.toString());
		listData.add(map3);
	}

	class OnItemListSelectedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only position 3 navigates; positions 0 to 2 show a toast. With four rows, default is
			// never reached.
			switch (position) {
			case 0:
				Toast.makeText(getApplicationContext(),
						"Under Construction.....", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				Toast.makeText(getApplicationContext(),
						"Under Construction.....", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(),
						"Under Construction.....", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				UIHelper.showEffectManagerReply(ManageActivity.this);
				break;
			default:
				break;
			}
		}

	}

}
