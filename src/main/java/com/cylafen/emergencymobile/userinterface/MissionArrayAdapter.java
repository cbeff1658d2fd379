/*
 * Renders a list that mixes campaign headers and missions into rows. getView reuses recycled rows
 * through a ViewHolder stored in the row's tag and resets each shared attribute before styling by
 * entry type. A locked purchasable campaign gets a buy button that opens the sell fragment, while
 * other campaigns show a bold orange title. Unlocked missions show their name with a medal icon,
 * and locked missions show a numbered placeholder in grey.
 */
package com.cylafen.emergencymobile.userinterface;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.cylafen.emergencymobile.EmergencyActivity;
import com.cylafen.emergencymobile.EmergencyConstants;
import com.cylafen.emergencymobile.R;
import com.cylafen.emergencymobile.utility.Campaign;
import com.cylafen.emergencymobile.utility.Mission;
import com.cylafen.emergencymobile.utility.NativeLibrary;
import com.cylafen.emergencymobile.utility.PurchaseableCampaign;

public class MissionArrayAdapter extends ArrayAdapter<MissionListEntry> {
	private final Context context;
	/**
	 * The same array is given to the superclass; getView reads it directly by position, so
	 * replacing its elements changes what the rows show.
	 */
	public MissionListEntry[] objects;

	public MissionArrayAdapter(Context context, MissionListEntry[] objects) {
		super(context, R.layout.rowlayout, objects);
		this.context = context;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MissionListEntry entry = objects[position];

		View rowView = null;
		// cache all elements, we dont want to "findViewById" that often
		final ViewHolder holder;

		// A fresh row looks up its three child views once and caches them in the tag, and recycled
		// rows reuse that holder.
		if (convertView == null) {
			rowView = new Entry(this.context);

			TextView textView = (TextView) rowView.findViewById(R.id.rowlayout_text);
			TextView text_heading = (TextView) rowView.findViewById(R.id.heading);
			Button buyButton = (Button) rowView.findViewById(R.id.rowlayout_button);
			holder = new ViewHolder(textView, buyButton, text_heading);
			rowView.setTag(holder);

		} else {
			rowView = convertView;
			holder = (ViewHolder) convertView.getTag();
		}

		final Button button = holder.button;
		TextView textView = holder.text;
		TextView heading = holder.heading;

		// Reset because a recycled row keeps whatever the previous entry set.
		heading.setVisibility(View.GONE);
		button.setVisibility(View.GONE);
		textView.setVisibility(View.VISIBLE);
		textView.setTypeface(null, Typeface.NORMAL);

		// The green selection background is applied only on API level 14 and lower; newer versions
		// always get a transparent background here.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH && entry.isSelected == true)
			rowView.setBackgroundColor(context.getResources().getColor(R.color.green));
		else
			rowView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
		// Change the icon for mission status
		int iconid = 0;
		if (entry instanceof Campaign) {
			Campaign campaign = (Campaign) entry;

			// The buy button appears only when the campaign is purchasable, still locked, and
			// unlockAllLevel is off.
			if (entry instanceof PurchaseableCampaign && !campaign.isUnlocked() && !EmergencyConstants.unlockAllLevel) {
				final PurchaseableCampaign pc = (PurchaseableCampaign) campaign;
				button.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
				String name = campaign.getMenuString();
				textView.setText(name);
				textView.setTextColor(context.getResources().getColor(R.color.orange));
				textView.setTypeface(null, Typeface.BOLD);
				button.setTextColor(context.getResources().getColor(R.color.white));

				button.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_MISSION_NEW"));


				// A new listener is set on each bind, so a recycled button opens the sell page for
				// the campaign now shown.
				button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
						// open the sell page for this campaign
						Bundle campaignArguments = new Bundle();
                        campaignArguments.putString("product_id",
                                pc.getProductName());
                        campaignArguments
                                .putString("itemtype", pc.getItemtype());
						CampaignSellFragment campaignSellFragment = new CampaignSellFragment();
						campaignSellFragment.setArguments(campaignArguments);
						EmergencyActivity.act.replaceFragment(campaignSellFragment);
                    }
                });
			} else {
				String name = entry.getMenuString();
				textView.setText(name);
				textView.setTextColor(context.getResources().getColor(R.color.orange));
				textView.setTypeface(null, Typeface.BOLD);
			}
		} else if(entry instanceof Mission) {
			Mission mission = (Mission) entry;

			if (mission.mIsUnlocked || EmergencyConstants.unlockAllLevel) {
                rowView.setBackground(this.context.getResources().getDrawable(R.drawable.listbg));

                String name = entry.getMenuString();
                textView.setText(name);
                textView.setTextColor(context.getResources().getColor(R.color.white));

                // Medal 3, 2 and 1 map to gold, silver and bronze; any other value, such as 0,
                // leaves no icon.
                switch (mission.mMedal) {
                    case 3:
                        iconid = R.drawable.menu_missions_medal_gold;
                        break;
                    case 2:
                        iconid = R.drawable.menu_missions_medal_silver;
                        break;
                    case 1:
                        iconid = R.drawable.menu_missions_medal_bronze;
                        break;
                    default:
                        break;
                }
            } else {
				rowView.setClickable(false);
                // Zero-pads the one-based number to two digits: orderNumber 4 gives "05", and
                // orderNumber 11 gives "12".
                String number = (mission.orderNumber + 1 < 10 ? "0" : "")
                        + (mission.orderNumber + 1);
				textView.setText(NativeLibrary.getLocalizedStringFromTagString("ID_MENU_MISSION_MISSION") + " " + number);
				textView.setTextColor(context.getResources().getColor(R.color.grey));
			}
		}else {
			Log.wtf("MissionArrayAdapter", "something other than a mission or campaign?!");
		}

		// Sets the icon on the right side of the text; iconid 0 clears any icon that a recycled
		// row carried.
		textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconid, 0);
		return rowView;
	}
}
