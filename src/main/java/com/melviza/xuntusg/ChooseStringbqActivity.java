/*
 * Lets the user pick any number of labels from a comma-separated list passed in the "data" extra,
 * shown as a grid. A parallel list holds one selection flag per label; tapping a cell flips its
 * flag, redraws the grid and restyles the save button by whether anything is selected. Saving
 * returns the chosen labels comma-joined in "label" with result code 10; with nothing chosen, or
 * on cancel, it finishes without a result.
 */
package com.melviza.xuntusg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

public class ChooseStringbqActivity extends Activity {
    private TextView changebq_bc;
    private String[] splits;
    /**
     * One flag per entry of splits, at the same index; both are filled once in onCreate and never
     * resized.
     */
    private ArrayList<Boolean> xzdata = new ArrayList<Boolean>();
    private GridAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_stringbq);
        Intent ses = getIntent();
        String da = ses.getStringExtra("data");
        // String.split drops trailing empty pieces, so "a,b," gives two labels, while an empty
        // extra gives one empty label.
        splits = da.split(",");
        for (int i = 0; i < splits.length; i++) {
            xzdata.add(false);
        }
        GridView gridView = (GridView) findViewById(R.id.gridView1);
        // The listener uses adapter and changebq_bc, which are both assigned later in onCreate,
        // before any tap can arrive.
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                Boolean selected = xzdata.get(position);
                xzdata.set(position, !selected);
                adapter.notifyDataSetChanged();
                boolean anySelected = false;
                for (int i = 0; i < xzdata.size(); i++) {
                    if (xzdata.get(i)) {
                        anySelected = true;
                    }
                }
                // The active style is the same blue drawable and white text used for selected
                // cells in getView.
                if (anySelected) {
                    changebq_bc.setBackgroundResource(R.drawable.bg_blue_bigjiao);
                    changebq_bc.setTextColor(getResources().getColor(R.color.white));
                } else {
                    changebq_bc.setTextColor(getResources().getColor(R.color.shen_gray));
                    changebq_bc.setBackgroundResource(R.drawable.bg_gray_jiao);
                }
            }
        });
        gridView.setAdapter(adapter = new GridAdapter());
        changebq_bc = (TextView) findViewById(R.id.changebq_bc);
        changebq_bc.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: labels A, B and C with flags true, false and true build "A,C,", and the
                // trailing comma is cut to give "A,C".
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < xzdata.size(); i++) {
                    if (xzdata.get(i)) {
                        sb.append(splits[i] + ",");
                    }
                }
                if (sb.length() != 0) {
                    String gains = sb.toString();
                    String substring = gains.substring(0, gains.length() - 1);
                    Intent intent = new Intent();
                    intent.putExtra("label", substring);
                    ChooseStringbqActivity.this.setResult(10, intent);
                    ChooseStringbqActivity.this.finish();
                } else {
                    // With nothing selected, no result is set, so the caller receives
                    // RESULT_CANCELED, as with the cancel button.
                    ChooseStringbqActivity.this.finish();
                }
            }
        });
        findViewById(R.id.choosebq_qx).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseStringbqActivity.this.finish();
            }
        });
    }

    /**
     * Reads splits and xzdata directly; getItem and getItemId return null and 0, so clicks rely on
     * position only.
     */
    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return splits.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int posi, View converView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a cell only when no recycled view is given; recycled views reuse the holder
            // kept in their tag.
            if (converView == null) {
                holder = new ViewHolder();
                converView = getLayoutInflater().inflate(R.layout.bqchoose_itme, null);
                holder.xzbq_bq = (TextView) converView.findViewById(R.id.xzbq_bq);
                converView.setTag(holder);
            } else {
                holder = (ViewHolder) converView.getTag();
            }
            // Style is reset on every bind in both branches, so a recycled cell never keeps the
            // previous position's look.
            if (xzdata.get(posi)) {
                holder.xzbq_bq.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_blue_bigjiao));
                holder.xzbq_bq.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.xzbq_bq.setBackgroundDrawable(getResources().getDrawable(R.drawable.black_border));
                holder.xzbq_bq.setTextColor(getResources().getColor(R.color.shen_gray));
            }
            String s = splits[posi];
            holder.xzbq_bq.setText(s);
            return converView;
        }
    }

    public class ViewHolder {
        TextView xzbq_bq;
    }
}
