/*
 * Shows one user's shopping lists and their items, stored through ORMLite DAOs, and lets the user
 * add, rename, select, trash, restore and permanently delete them. Each row has a DELETED state: 0
 * is active, 1 is in the trash, and 2 marks an item trashed together with its list. The main
 * DismissListView shows either the active items of the current list or, in trash mode, a
 * timestamp-sorted mix of trashed lists and items. A popup, rebuilt on each open, lists the
 * available lists for selection, renaming and swipe-deletion. Shared fields such as
 * currentShoppingId, shoppingLists, isInTrash and isShoppingEdit tie these views together.
 */
package cn.com.torreren.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torreren.R;
import cn.com.torreren.main.BaseMetroFragment;
import cn.com.torreren.model.Entity;
import cn.com.torreren.model.ShoppingList;
import cn.com.torreren.model.ShoppingListItem;
import cn.com.torreren.util.view.DismissListView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class ShoppingListFragment extends BaseMetroFragment implements
		View.OnClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Sent as the "type" argument to ItemAddDialog, which picks the title, input type and length
	 * limit from it; a missing bundle falls back to 0, the list type.
	 */
	private static final int TYPE_SHOPPING_LIST = 0;
	private static final int TYPE_SHOPPING_LIST_ITEM = 1;

	/**
	 * Lists shown in the popup; the popup adapter wraps this same object, so removing a row
	 * through the adapter also shrinks this list.
	 */
	private List<ShoppingList> shoppingLists;

	private DismissListView itemListView;

	private InputMethodManager imm;
	private LinearLayout shoppingBottomLayout;

	/**
	 * True while the trash view is shown; it changes what a swipe does and blocks long-click
	 * editing.
	 */
	private boolean isInTrash;

	private Button shoppingItemButton;
	private Button deletedButton;

	private ShoppingListAdapter shoppingAdapter;
	private PopupWindow popupWindow;
	/**
	 * Holds active items of the current list, or trashed lists and items in trash mode, which is
	 * why the element type is Entity.
	 */
	private List<Entity> shoppingItemLists;
	private ShoppingListItemAdapter shoppingItemAdapter;

	/**
	 * Id of the selected list; new items are created under it, and it is looked up in
	 * shoppingLists to find the row to highlight.
	 */
	private int currentShoppingId;
	private Dao<ShoppingList, ?> shoppingDao;

	private Dao<ShoppingListItem, ?> shopingItemDao;

	private FragmentActivity activity;

	private UserManager userManager;

	private int userId;

	/**
	 * Set when a popup row's edit icon is pressed; a later row tap or popup dismissal saves the
	 * pending name, and both handlers reset the flag.
	 */
	private boolean isShoppingEdit;

	private final String TAG = "ShoppingListFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If getting a DAO fails, the error is only logged and the DAO field stays null.
		try {
			shoppingDao = dbHelper.getDao(ShoppingList.class);
			shopingItemDao = dbHelper.getDao(ShoppingListItem.class);
		} catch (SQLException e) {
            Log.e(TAG, "SQLException", e);
			e.printStackTrace();
		}

		// The user id is read once here and scopes every shopping-list query in this fragment.
		userManager = UserManager.getInstance(getActivity());
		userId = userManager.getActivatedUser().getId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.frag_shopping_list, container,
				false);
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// activity must be set before init, because init may call setShoppingItem, which builds an
		// adapter with it.
		activity = getActivity();
		init(fragmentView);

		itemListView.setOnItemLongClickListener(this);

		// On swipe, the row is changed in the database first, then removed from the adapter by the
		// same position.
		itemListView.setOnDismissCallback(new DismissListView.OnDismissCallback() {
			@Override
			public void onDismiss(int dismissPosition, Boolean isRight) {
				try {
					Entity entity = shoppingItemLists.get(dismissPosition);
					if (entity instanceof ShoppingListItem) {
						// 购物项
						ShoppingListItem item = (ShoppingListItem) entity;
						// Outside the trash, a swipe only soft-deletes the item. Inside the trash,
						// a swipe right deletes the row for good and any other direction restores
						// it.
						if (!isInTrash) {
							item.setDeleted(1);// 进入回收站
							shopingItemDao.update(item);
						} else {
							if (isRight) {
								shopingItemDao.delete(item);
							} else {
								item.setDeleted(0);// 从回收站恢复
								shopingItemDao.update(item);
							}
						}
					} else {
						// 购物单
						ShoppingList item = (ShoppingList) entity;
						// Lists appear in this view only in trash mode, so this branch acts only
						// on trashed lists.
						if (isInTrash) {
							if (isRight) {
								shoppingDao.delete(item);
							} else {
								item.setDeleted(0);
								shoppingDao.update(item);
								// 恢复随购物单一起删除的购物项（状态为2）
								List<ShoppingListItem> shoppingItemsList = getShoppingItemList(
										item.getId(), 2);
								for (ShoppingListItem sim : shoppingItemsList) {
									sim.setDeleted(0);
									shopingItemDao.update(sim);
								}
							}
						}
					}
					shoppingItemAdapter.remove(shoppingItemAdapter
							.getItem(dismissPosition));
				} catch (Exception e) {
					Log.e(TAG,"Exception", e);
					Toast.makeText(context, R.string.unknow_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		return fragmentView;
	}

	/**
	 * Wires the tab and add buttons and selects an initial list, so it must run after the fragment
	 * view is inflated.
	 */
	public void init(View view) {

		/** 顶部按钮 */
		shoppingItemButton = (Button) view.findViewById(R.id.bt_shoppinglist);
		deletedButton = (Button) view
				.findViewById(R.id.bt_shoppinglist_delete);
		shoppingItemButton.setOnClickListener(this);
		deletedButton.setOnClickListener(this);

		view.findViewById(R.id.bt_shoppinglist).setOnClickListener(this);
		view.findViewById(R.id.btn_shoppinglist_add_list).setOnClickListener(
				this);
		view.findViewById(R.id.btn_shoppinglist_add_item).setOnClickListener(
				this);

		itemListView = (DismissListView) view.findViewById(R.id.dlv_shoppinglist);
		// 滑动方向
		itemListView.setSwipeDirection(2);

		// Returns null if any query in it fails, in which case nothing is selected and the item
		// view stays empty.
		shoppingLists = getNotDeletedShopList();

		/** 设置默认列表 */
		if (shoppingLists != null && shoppingLists.size() > 0) {
			// The list is sorted by ascending timestamp, so the oldest list becomes the default.
			ShoppingList aShopping = shoppingLists.get(0);
			aShopping.setSelected(true);
			shoppingItemButton.setText(aShopping.getName());
			currentShoppingId = aShopping.getId();
			setShoppingItem(currentShoppingId);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false leaves the long click unhandled in the trash, so trashed rows cannot be
		// edited.
		if (isInTrash) {
			return false;
		} else {
			/** 编辑购物项 */
			final ItemAddDialog itemAddDialog = new ItemAddDialog();
			Entity entity = shoppingItemAdapter.getItem(position);
			// Only items open the edit dialog, and the dialog is prefilled with their current
			// text.
			if (entity instanceof ShoppingListItem) {
				final ShoppingListItem shoppinglistItem = (ShoppingListItem) entity;
				String content = shoppinglistItem.getContent();
				Bundle bundle = new Bundle();
				bundle.putInt("type", TYPE_SHOPPING_LIST_ITEM);
				bundle.putString("content", content);
				itemAddDialog.setArguments(bundle);
				itemAddDialog
						.setOnItemAddListener(new ItemAddDialog.ItemAddDialogListener() {
							public void onDialogPositiveClick(
									DialogFragment dialog, String item) {

								try {
									// The entity object held by the adapter is edited in place, so
									// notifyDataSetChanged is enough to show the new text.
									shoppinglistItem.setContent(item);
									shopingItemDao.update(shoppinglistItem);
									shoppingItemAdapter.notifyDataSetChanged();
								} catch (SQLException e) {
									Log.e(TAG,"Exception", e);
									Toast.makeText(context,
											R.string.unknow_error,
											Toast.LENGTH_SHORT).show();
								}
							}

							public void onDialogNegativeClick(
									DialogFragment dialog, String item) {

							}
						});
				itemAddDialog.show(getFragmentManager(), "ItemAddDialog");
			}
			// Returns true even when the row is not an item and no dialog opens.
			return true;
		}
	}

	/**
	 * 获取当前购物单在列表中的位置
	 */
	private int getCurrentShoppingPosition(int listId, List<ShoppingList> lists) {
		// Returns -1 only for a null or empty list, and 0 both for a match at index 0 and for no
		// match, so callers cannot tell those two cases apart. For example, with ids [4, 9] an id
		// of 9 gives 1, but an id of 5 gives 0.
		if (lists == null || lists.size() == 0) {
			return -1;
		} else {
			for (int i = 0; i < lists.size(); i++) {
				if (lists.get(i).getId() == listId) {
					return i;
				}
			}
			return 0;
		}
	}

	/**
	 * 未删除的购物列表项
	 */
	private List getNotDeletedShopList() {
		// Merges the user's lists with DELETED=0 and any trashed list of the user that still has
		// active items, then sorts the result by timestamp.
		List<Entity> list = null;
		try {
            list = getAllShoppingList(userId, "DELETED", 0);

			// This query is not scoped by user; the per-id lookup below keeps only lists owned by
			// userId.
			String sql = "select SHOPPING_LIST_ID from SHOPPING_LIST_ITEM where DELETED=0 group by SHOPPING_LIST_ID";
			GenericRawResults<String[]> rawResults = shopingItemDao.queryRaw(sql);
			for (String[] ss : rawResults) {
				int id = Integer.parseInt(ss[0]);
				boolean flag=false;
				for(Entity aList:list){
					if (id == aList.getId()){
						flag=true;
						break;
					}
				}
				// A list found by the raw query is added only if the first query did not already
				// return it, so no list appears twice.
				if(!flag){
					List<ShoppingList> l=getAllShoppingList(userId,"ID",id);
					if(l.size()>0){
						list.add(l.get(0));
					}
				}
			}
			list = sortList(list);
		} catch (Exception e) {
			Log.e(TAG,"Exception", e);
			list = null;
		}

		return list;
	}


	// 购物单和购物项列表按照TIMESTAMP升序排列
	private List<Entity> sortList(List<Entity> list) {
		// The list is sorted in place, and a null input comes back as null.
		if (list == null) {
			list = null;
		} else {
			Collections.sort(list, new Comparator<Entity>() {
				@Override
				public int compare(Entity lhs, Entity rhs) {
					return Long.compare(lhs.getTimestamp(), rhs.getTimestamp());
				}
			});
		}
		return list;
	}

	/**
	 * 获取在回收站中存在的购物单和购物项
	 */
	private List<Entity> getTrashShoppingListItem() {
		List<Entity> list = null;
		try {
            // Trashed lists of the user come first; trashed items of any of the user's lists,
            // active or not, are appended below.
            list = getAllShoppingList(userId, "DELETED", 1);

			List<ShoppingListItem> list1 = null;
			StringBuilder ids = new StringBuilder();
			// Collects every list id of the user to restrict the item query; if the user has no
			// lists, no item query runs.
			List<ShoppingList> l = shoppingDao.queryForEq("USER_ID", userId);
			if (l.size() > 0) {
				list1 = new Vector<ShoppingListItem>();
				for (ShoppingList aL : l) {
					ids.append(aL.getId() + ",");
				}
				// Drops the trailing comma; for example ids 3 and 7 build "3,7," and become "3,7"
				// for the IN clause.
				ids.deleteCharAt(ids.length() - 1);
				// Items with state 2 are not selected, so items trashed together with their list
				// show up only through that list.
				String sql = "select ID,SHOPPING_LIST_ID,CONTENT,TIMESTAMP,DELETED from SHOPPING_LIST_ITEM where SHOPPING_LIST_ID in ("
						+ ids.toString() + ") and DELETED = 1";
				GenericRawResults<String[]> rawResults = shopingItemDao.queryRaw(sql);
				for (String[] s : rawResults) {
					ShoppingListItem item = new ShoppingListItem();
					// Fields are read by column position, so their order must match the SELECT
					// list above: ID, SHOPPING_LIST_ID, CONTENT, TIMESTAMP, DELETED.
					item.setId(Integer.parseInt(s[0]));
					item.setShoppingListId(Integer.parseInt(s[1]));
					item.setContent(s[2]);
					item.setTimestamp(Long.parseLong(s[3]));
					item.setDeleted(Integer.parseInt(s[4]));
					list1.add(item);
				}
				list.addAll(list1);
			}

			list = sortList(list);
		} catch (SQLException e) {
			Log.e(TAG,"SQLException", e);
			list = null;
		}

		return list;
	}

	/**
	 * 获取购物清单项
	 */
	private List getShoppingItemList(int shoppingListId, int state) {
		// Matches rows of one list with one DELETED state; returns null if the query fails.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("DELETED", state);
		map.put("SHOPPING_LIST_ID", shoppingListId);
		List<ShoppingListItem> list;
		try {
			list = shopingItemDao.queryForFieldValues(map);
		} catch (SQLException e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}

	/**
	 * 获取购物单
	 */
	private List getAllShoppingList(int userId, String key, int value) {
		// key and value add one more equality filter next to USER_ID, such as DELETED=0 or ID=n.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("USER_ID", userId);
		map.put(key, value);
		List<ShoppingList> list;
		try {
			list = shoppingDao.queryForFieldValues(map);
		} catch (SQLException e) {
			e.printStackTrace();
			// On failure this returns an empty list instead of null, so callers can iterate and
			// call size() on the result.
			list = new Vector<ShoppingList>();
		}
		return list;
	}

	private void setShoppingItem(int currentShoppingListId) {
		// Loads only active items of the given list, sorts them and replaces the adapter; if the
		// query fails, the view is left without an adapter.
		shoppingItemLists = getShoppingItemList(currentShoppingListId, 0);
		// 按照TIMESTAMP升序排列
		shoppingItemLists = sortList(shoppingItemLists);
		if (shoppingItemLists == null) {
			itemListView.setAdapter(null);
		} else {
			shoppingItemAdapter = new ShoppingListItemAdapter(activity,
					shoppingItemLists);
			itemListView.setAdapter(shoppingItemAdapter);
		}
	}

	/**
	 * 初始化购物单弹出窗口
	 */
	private void initPopupWindow() {
		// The popup is rebuilt on each open, so its adapter always wraps the shoppingLists object
		// that is current at that moment.
		shoppingAdapter = new ShoppingListAdapter(activity, shoppingLists);

		// 一个自定义的布局，作为显示的内容
		View contentView = activity.getLayoutInflater().inflate(
				R.layout.shoping_list, null, false);
		// The final true makes the popup focusable, which the rename EditText rows need in order
		// to take input.
		popupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		final DismissListView shopListListView = (DismissListView) contentView
				.findViewById(R.id.lv_shoplist);
		shopListListView.setSwipeDirection(2);
		shopListListView.setAdapter(shoppingAdapter);
		shopListListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While a rename is pending, a tap saves it and keeps the popup open instead of
				// selecting the tapped row.
				if (isShoppingEdit) {
					imm.hideSoftInputFromWindow(shopListListView.getWindowToken(), 0);
					updateShoppingList(true);
				} else {
					// Only the tapped row is marked selected, so the adapter highlights exactly
					// one list.
					int len = shoppingLists.size();
					for (int i = 0; i <= len - 1; i++) {
						ShoppingList aShopping = shoppingLists.get(i);
						if (i == position) {
							aShopping.setSelected(true);
							currentShoppingId = aShopping.getId();

							shoppingItemButton.setText(aShopping.getName());
						} else {
							aShopping.setSelected(false);
						}
					}
					shoppingAdapter.notifyDataSetChanged();
					setShoppingItem(currentShoppingId);
					popupWindow.dismiss();
				}
				isShoppingEdit = false;
			}
		});
		shopListListView.setOnDismissCallback(new DismissListView.OnDismissCallback() {
			@Override
			public void onDismiss(final int dismissPosition, final Boolean isRight) {
				try {
					// Guards against a swipe position past the end of the list.
					if(dismissPosition < shoppingLists.size()){
						// Item已删除了
						final ShoppingList shoppingList = shoppingLists.get(dismissPosition);
						shoppingList.setDeleted(1);
						shoppingDao.update(shoppingList);
						// Taken before the removal so it can still be compared with
						// dismissPosition.
						int currentPosition = getCurrentShoppingPosition(currentShoppingId, shoppingLists);
						// The adapter holds the same list object as shoppingLists, so this removal
						// also shrinks shoppingLists. The position check below uses the position
						// taken before the removal.
						shoppingAdapter.remove(shoppingAdapter.getItem(dismissPosition));

						// 此时清空购物项
						if (dismissPosition == currentPosition) {
							shoppingItemButton.setText(R.string.no_select);
							itemListView.setAdapter(null);
						}

						// 列表无内容
						if (shoppingLists.size() <= 0) {
							shoppingItemButton.setText(R.string.no_content);
							itemListView.setAdapter(null);
						}

						// 处理购物清单的购物项
						List<ShoppingListItem> shoppingItemsList = getShoppingItemList(shoppingList
								.getId(), 0);
						// Active items of the trashed list get state 2, which lets restoring the
						// list from the trash bring them back.
						for (ShoppingListItem sim : shoppingItemsList) {
							sim.setDeleted(2);
							shopingItemDao.update(sim);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, R.string.unknow_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		ImageView closeImageView = (ImageView) contentView
				.findViewById(R.id.iv_close);
		closeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 列表有内容，但未选择当前列表时，默认选择第一个
				if (shoppingLists.size() > 0
						&& getCurrentShoppingPosition(currentShoppingId,
								shoppingLists) <= 0) {
					// Runs when the current id was not found or already is the first row, because
					// the position lookup returns 0 in both cases.
					shoppingLists.get(0).setSelected(true);
					shoppingItemButton.setText(shoppingLists.get(0).getName());
					currentShoppingId = shoppingLists.get(0).getId();
					setShoppingItem(currentShoppingId);
				}

				// A rename still pending on dismissal is saved without touching the button, then
				// the button is set from the current list's possibly new name.
				if (isShoppingEdit) {
					updateShoppingList(false);
					if (shoppingLists.size() > 0) {
						shoppingItemButton.setText(shoppingLists.get(
								getCurrentShoppingPosition(currentShoppingId,
										shoppingLists)).getName());
					}
				}
				isShoppingEdit = false;
			}
		});

		// 允许点击外部消失
		popupWindow.setOutsideTouchable(true);
		// 因为要实现点击PopuWindow外部让其消失，所以我们要设置一个背景，不然无法实现
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_shoppinglist://打开购物清单
			// The same button closes an open popup.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				// Reloads the lists from the database on each open; a single remaining list
				// becomes current.
				shoppingLists = getNotDeletedShopList();
				if (shoppingLists.size() == 1) {
					currentShoppingId = shoppingLists.get(0).getId();
				}
				int currentShoppingPosition = getCurrentShoppingPosition(
						currentShoppingId, shoppingLists);
				// Pressing this tab while in the trash only switches back to the item view; the
				// popup opens on the next press.
				if (isInTrash) {
					shoppingItemButton.setBackgroundResource(R.drawable.shop_top_lefton);
					deletedButton.setBackgroundResource(R.drawable.shop_top_right);

					setShoppingItem(currentShoppingId);
					if (shoppingLists != null && shoppingLists.size() > 0
							&& currentShoppingPosition >= 0) {
						shoppingItemButton.setText(shoppingLists.get(
								currentShoppingPosition).getName());
					}
				} else {
					// The current list is marked before initPopupWindow, so the new adapter draws
					// it highlighted.
					if (currentShoppingPosition >= 0) {
						shoppingLists.get(currentShoppingPosition).setSelected(
								true);
						shoppingItemButton.setText(shoppingLists.get(
								currentShoppingPosition).getName());
					}
					initPopupWindow();
					// Anchored below the list button, shifted up by 50 pixels.
					popupWindow.showAsDropDown(shoppingItemButton, 0, -50);
				}
			}

			// Both paths above end in the normal item view, so the trash flag and the bottom bar
			// are reset here.
			isInTrash = false;

            itemListView.setSwipeDirection(2);
			shoppingBottomLayout.setVisibility(View.VISIBLE);

			break;
		case R.id.bt_shoppinglist_delete://打开回收站
			// The trash view hides the add bar and uses a different swipe setting (0) than the
			// item view (2).
			shoppingBottomLayout.setVisibility(View.INVISIBLE);
			isInTrash = true;

			itemListView.setSwipeDirection(0);
			shoppingItemButton.setBackgroundResource(R.drawable.shop_top_left);
			deletedButton.setBackgroundResource(R.drawable.shop_top_righton);

			// Replaces the shown items with trashed lists and items; on a query failure the view
			// is left without an adapter.
			shoppingItemLists = getTrashShoppingListItem();
			if (shoppingItemLists != null) {
				shoppingItemAdapter = new ShoppingListItemAdapter(activity,
						shoppingItemLists);
				itemListView.setAdapter(shoppingItemAdapter);
			} else {
				itemListView.setAdapter(null);
			}
			break;
		case R.id.btn_shoppinglist_add_list://添加购物列表
			// The dialog is prefilled with the default new-list name from resources.
			ItemAddDialog itemAddDialog = new ItemAddDialog();
			Bundle bundle = new Bundle();
			bundle.putInt("type", TYPE_SHOPPING_LIST);
			bundle.putString("content", getString(R.string.new_list));
			itemAddDialog.setArguments(bundle);
			itemAddDialog
					.setOnItemAddListener(new ItemAddDialog.ItemAddDialogListener() {
						public void onDialogPositiveClick(
								DialogFragment dialog, String item) {
							try {
								ShoppingList itemShop = new ShoppingList();
								itemShop.setUserId(userId);
								itemShop.setName(item);
								itemShop.setTimestamp(System
										.currentTimeMillis());
								shoppingDao.create(itemShop);
								// The id is read after create, and the new list is appended last,
								// so the loop below selects only the last row.
								currentShoppingId = itemShop.getId();
								shoppingLists.add(itemShop);

								// 先选择当前列表，避免添加或删除列表显示不一致
								int len = shoppingLists.size();
								for (int i1 = 0; i1 <= len - 1; i1++) {
									ShoppingList aShoppingList = shoppingLists
											.get(i1);
									if (i1 == len - 1) {

										aShoppingList.setSelected(true);
										shoppingItemButton
												.setText(aShoppingList
														.getName());
										currentShoppingId = aShoppingList
												.getId();
									} else {
										aShoppingList.setSelected(false);
									}
								}
								if (shoppingAdapter != null)
									shoppingAdapter.notifyDataSetChanged();
								// 添加列表后，默认选择刚添加的列表
								currentShoppingId = shoppingLists.get(
										shoppingLists.size() - 1).getId();
								// 显示底部菜单栏
								shoppingBottomLayout.setVisibility(View.VISIBLE);

								// 清空购物项
								itemListView.setAdapter(null);
								// The new list has no items yet, so the item view is emptied
								// instead of queried.
								if (shoppingItemLists != null) {
									shoppingItemLists.clear();
								}
							} catch (Exception e) {
								Log.e(TAG,"Exception", e);
								Toast.makeText(context,
										R.string.unknow_error,
										Toast.LENGTH_SHORT).show();
							}
						}

						public void onDialogNegativeClick(
								DialogFragment dialog, String item) {

						}
					});
			// 打开对话框
			itemAddDialog.show(getFragmentManager(), "ItemAddDialog");
			break;
		case R.id.btn_shoppinglist_add_item://添加购物项
			// The lookup gives -1 only when there are no lists, so adding an item requires at
			// least one list.
			if (getCurrentShoppingPosition(currentShoppingId, shoppingLists) >= 0) {
				final ItemAddDialog itemAddDialog1 = new ItemAddDialog();
				Bundle bundle1 = new Bundle();
				bundle1.putInt("type", TYPE_SHOPPING_LIST_ITEM);
				itemAddDialog1.setArguments(bundle1);
				itemAddDialog1
						.setOnItemAddListener(new ItemAddDialog.ItemAddDialogListener() {
							@Override
							public void onDialogPositiveClick(
									DialogFragment dialog, String item) {
								try {
									ShoppingListItem itemShop = new ShoppingListItem();
									itemShop.setShoppingListId(currentShoppingId);
									itemShop.setContent(item);
									itemShop.setTimestamp(System
											.currentTimeMillis());
									itemShop.setDeleted(0);
									shopingItemDao.create(itemShop);

									// The list may be null after a failed query, so it is created
									// before the first add.
									if (shoppingItemLists == null) {
										shoppingItemLists = new Vector<Entity>();
									}

									/** 如果在回收站更新了购物清单，那么就不显示最新添加的Item */
									if (!isInTrash) {
										// The adapter is rebuilt around the same list so the new
										// item shows at the end without reloading.
										shoppingItemLists.add(itemShop);
										shoppingItemAdapter = new ShoppingListItemAdapter(
												activity, shoppingItemLists);
										itemListView
												.setAdapter(shoppingItemAdapter);
									}

								} catch (Exception e) {
									Log.e(TAG,"Exception", e);
									Toast.makeText(context,
											R.string.unknow_error,
											Toast.LENGTH_SHORT).show();
								}

							}

							@Override
							public void onDialogNegativeClick(
									DialogFragment dialog, String item) {

							}
						});
				// 打开对话框
				itemAddDialog1.show(getFragmentManager(), "ItemAddDialog");
			} else {
				Toast.makeText(getActivity(),
						R.string.toast_shopping_list_add_list,
						Toast.LENGTH_SHORT).show();
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void setTitleBar() {
		// The bottom bar lives in the activity layout, not in this fragment's view; onClick uses
		// this field, so this method must run before any button click.
		shoppingBottomLayout = (LinearLayout) activity
				.findViewById(R.id.ll_shopping_bottom);
		if (!isInTrash) {
			shoppingBottomLayout.setVisibility(View.VISIBLE);
		} else {
			shoppingBottomLayout.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void setBottomBar() {

	}

	private void updateShoppingList(boolean updateButton) {
		// Does nothing before the popup has been opened once, because the adapter is only created
		// then.
		if (shoppingAdapter != null) {
			// Indexes shoppingLists with the adapter's count, which works because both hold the
			// same list object.
			for (int i = 0; i <= shoppingAdapter.getCount() - 1; i++) {
				ShoppingList aSList = shoppingLists.get(i);
				if (aSList.isEdit()) {
					// The adapter keeps a single editName, read from the open edit field, so
					// every row flagged for editing is saved with that same name.
					String editName = shoppingAdapter.getEditName();

					// /修改对应列表项名称
					if (updateButton
							&& i == getCurrentShoppingPosition(currentShoppingId, shoppingLists)) {
						shoppingItemButton.setText(editName);
					}
					try {
						aSList.setName(editName);
						shoppingDao.update(aSList);
					} catch (Exception e) {
						Log.e(TAG,"Exception", e);
						Toast.makeText(context, R.string.unknow_error,
								Toast.LENGTH_SHORT).show();
					}
				}
				// Every row's edit flag is cleared, so afterwards no row is left in edit mode.
				aSList.setEdit(false);
			}
			shoppingAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds a one-field text dialog and passes the typed text to the listener set by
	 * setOnItemAddListener; a dialog without a listener ignores both buttons.
	 */
	public static class ItemAddDialog extends DialogFragment {

		public interface ItemAddDialogListener {
			public void onDialogPositiveClick(DialogFragment dialog, String item);

			public void onDialogNegativeClick(DialogFragment dialog, String item);

		}

		private ItemAddDialogListener mListener;
		private View mView;

		public void setOnItemAddListener(ItemAddDialogListener listener) {
			mListener = listener;
		}

		private FragmentActivity activity;
		private InputMethodManager imm;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			activity = getActivity();
			imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			Bundle bundle = getArguments();
			// Without arguments, the type stays 0 and the dialog behaves as the list-name dialog.
			int type = 0;
			if (bundle != null) {
				type = bundle.getInt("type");
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// 获取自定义对话框的控件
			mView = activity.getLayoutInflater().inflate(
					R.layout.dialog_shop_list_item_add, null);
			final EditText itemEditText = (EditText) mView
					.findViewById(R.id.et_item);
			// The default limit of 32 also covers an unknown type.
			int maxLength = 32;
			String title = "";

			String content = bundle.getString("content");
			switch (type) {
			case TYPE_SHOPPING_LIST:
				title = getString(R.string.input_shop_list);
				// List names get plain single-line text input; items keep the layout's input type
				// and allow up to 256 characters.
				itemEditText.setInputType(InputType.TYPE_CLASS_TEXT);
				maxLength = 32;
				break;
			case TYPE_SHOPPING_LIST_ITEM:
				title = getString(R.string.input_shop_item);
				maxLength = 256;
				break;
			default:
				break;
			}
			// A null or blank content leaves the field empty; otherwise the cursor is placed at
			// the end of the text.
			if (StringUtils.isNotBlank(content)) {
				itemEditText.setText(content);
				itemEditText.setSelection(content.length());
			}
			builder.setTitle(title);

			InputFilter[] filters = { new InputFilter.LengthFilter(maxLength) };
			itemEditText.setFilters(filters);

			builder.setView(mView)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									if (mListener != null)
										mListener.onDialogPositiveClick(
												ItemAddDialog.this,
												itemEditText.getText()
														.toString());
								}
							})
					.setNegativeButton(R.string.Cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// The dialog is cancelled first, and the listener then gets
									// the text as typed.
									ItemAddDialog.this.getDialog().cancel();
									if (mListener != null)
										mListener.onDialogNegativeClick(
												ItemAddDialog.this,
												itemEditText.getText()
														.toString());
								}
							});

			// Asks for the soft keyboard when the dialog is created.
			imm.showSoftInput(mView, 0);
			return builder.create();
		}

	}

	/** 购物单项VIEW */
	private class Holder {
		/**
		 * Child views of one cell_shop_list row, kept in the row's tag so a recycled row skips
		 * findViewById.
		 */
		TextView nameTextView;
		ImageView editImageView;
		EditText nameEditText;
	}

	/**
	 * 购物单清单
	 */
	private class ShoppingListAdapter extends BaseAdapter {
		/**
		 * The fragment's shoppingLists list itself when one is given, so removals here are seen by
		 * the fragment; a null list becomes an empty Vector.
		 */
		private List<ShoppingList> shoppingList;
		private Context mContext;
		private String editName;
		private EditText editingText;
		/**
		 * Guards removals from the backing list in remove.
		 */
		private final Object mLock = new Object();

		public ShoppingListAdapter(Context context, List<ShoppingList> list) {
			if (list == null) {
				shoppingList = new Vector<ShoppingList>();
			} else {
				shoppingList = list;
			}
			mContext = context;
		}

		@Override
		public int getCount() {
			return shoppingList.size();
		}

		@Override
		public ShoppingList getItem(int position) {
			// Returns null for a position past the end rather than throwing.
			return position >= shoppingList.size() ? null : shoppingList
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public String getEditName() {
			// Reads live text from the row in edit mode when one is tracked, else the value saved
			// on the last focus loss.
			if (editingText != null) {
				editName = editingText.getText().toString();
			}
			return editName;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row reuses its Holder from the tag; a new row is inflated and its Holder
			// stored.
			final Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.cell_shop_list, null);
				holder.nameTextView = (TextView) convertView
						.findViewById(R.id.tv_item_shop_list);
				holder.editImageView = (ImageView) convertView
						.findViewById(R.id.iv_edit);
				holder.nameEditText = (EditText) convertView
						.findViewById(R.id.et_item_shop_list);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final ShoppingList aShoppingList = getItem(position);
			// The selected list is drawn in the accent colour, all others in the normal list
			// colour.
			if (aShoppingList.isSelected()) {
				holder.nameTextView.setTextColor(mContext.getResources()
						.getColor(R.color.metro_blue));
			} else {
				holder.nameTextView.setTextColor(mContext.getResources()
						.getColor(R.color.shopping_list_text));
			}

			holder.nameEditText
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// The typed name is also stored when the field loses focus, for when
							// the open field is no longer tracked.
							if (!hasFocus) {
								editName = holder.nameEditText.getText()
										.toString();
							}
						}
					});

			String name = aShoppingList.getName();
			// In edit mode the row swaps its label for a focused EditText, shows the keyboard, and
			// becomes the row whose text getEditName reads.
			if (aShoppingList.isEdit()) {
				holder.nameTextView.setVisibility(View.GONE);
				holder.nameEditText.setVisibility(View.VISIBLE);
				holder.editImageView.setVisibility(View.GONE);
				holder.nameEditText.setText(name);
				editingText = holder.nameEditText;
				holder.nameEditText.requestFocus();
				holder.nameEditText.setSelection(name.length());
				imm.showSoftInput(holder.nameEditText, 0);
			} else {
				holder.nameTextView.setVisibility(View.VISIBLE);
				holder.nameEditText.setVisibility(View.GONE);
				holder.editImageView.setVisibility(View.VISIBLE);
				holder.nameTextView.setText(name);
				// A recycled row that was tracked for editing stops being tracked once it shows a
				// non-editing list.
				if (editingText == holder.nameEditText) {
					editingText = null;
				}
			}

			holder.editImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pending edits are saved and all flags cleared first, so only this row ends
					// up in edit mode.
					updateShoppingList(true);
					aShoppingList.setEdit(true);
					isShoppingEdit = true;
					notifyDataSetChanged();
				}
			});

			return convertView;
		}

		public void remove(Object object) {
			// Removes by object equality, then refreshes the rows outside the lock.
			synchronized (mLock) {
				if (shoppingList != null) {
					shoppingList.remove(object);
				}
			}
			notifyDataSetChanged();
		}

	}
}
