/*
 * Shows one WiFi check result that arrives in the launching intent as a JSON string plus a date
 * string. onCreate passes both to fillResult. fillResult binds the header views, writes the ssid,
 * the vendor looked up from the bssid, the phone model, the ip and the date, then builds one card
 * per entry of the bad and good arrays through addResultCard. Finally it picks a summary text from
 * which arrays are present and how large they are. The save menu item renders the header layout
 * into a bitmap and passes it to ShareUtil. headLayout is assigned only in fillResult, so capture
 * and share rely on it having run.
 */
package cn.com.prirarix.wifimohoosdk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prirarix.wifimohoosdk.R;
import cn.com.prirarix.wifimohoosdk.speedtest.OuiLookup;
import cn.com.prirarix.wifimohoosdk.speedtest.ShareUtil;

import com.device.info.util.DeviceUtil;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WifiCheckResultDetailActivity extends AppCompatActivity {

    private LinearLayout headLayout;
    private TextView statusView;
    private TextView goodNumView;
    private TextView badNumView;
    private LinearLayout badLayout;
    private LinearLayout goodLayout;
    /**
     * The time part uses hyphens, so the formatted value contains no colons when it becomes part
     * of the image name in shareResult.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");

    /**
     * Draws headLayout onto an RGB_565 bitmap of the layout's current size, and the context only
     * supplies the white color. Width and height come from the last layout pass, so this must be
     * called after headLayout has been measured, which is true once the menu is usable.
     */
    private Bitmap captureBitmap(Context context) {
        int height = headLayout.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(
                headLayout.getWidth(), height, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        // RGB_565 has no alpha and a new bitmap starts black, so without this white fill any
        // transparent area of the layout would come out black in the image.
        canvas.drawColor(context.getResources().getColor(R.color.white));
        headLayout.draw(canvas);
        return bitmap;
    }

    /**
     * The image name is the wifi_check string, an underscore and the current time. For example, a
     * capture at 14:05:09 gives a name ending in 14-05-09 after the date part.
     */
    private void shareResult() {
        Bitmap bitmap = captureBitmap(getApplicationContext());
        if (null != bitmap) {
            String imgName = getString(R.string.wifi_check) + "_" + dateFormat.format(new Date());
            ShareUtil.saveScreenshot(this, headLayout, bitmap, imgName);
        } else {
            Snackbar.make(headLayout, getString(R.string.nothing_to_share), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one result card and appends it to root, which must be a LinearLayout because of the
     * cast at the end. The card is a white full-width wrapper that holds a rounded frame. The
     * frame holds a title row and the content text. Only when they are non-empty does it also hold
     * the problem text in the terrible color and the advice text in the average color.
     */
    private void addResultCard(View root, String title, String level, String content, String problem, String advice) {
        LinearLayout llParent = new LinearLayout(this);
        llParent.setBackgroundColor(getResources().getColor(R.color.white));
        llParent.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParamsParent = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llParent.setLayoutParams(layoutParamsParent);

        LinearLayout llResultFrame = new LinearLayout(this);
        Drawable basicBg = getResources().getDrawable(R.drawable.custom_corner_duang_result_frame);
        llResultFrame.setBackground(basicBg);
        llResultFrame.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParamsFrame = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The frame is inset by the small margin on the left and right and by the regular margin
        // on the top and bottom, which is what spaces stacked cards apart vertically.
        layoutParamsFrame.setMargins(
                (int) getResources().getDimension(R.dimen.activity_horizontal_margin_small),
                (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) getResources().getDimension(R.dimen.activity_horizontal_margin_small),
                (int) getResources().getDimension(R.dimen.activity_horizontal_margin));
        llResultFrame.setLayoutParams(layoutParamsFrame);

        llParent.addView(llResultFrame);

        RelativeLayout.LayoutParams layoutParamsTitle = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout rl = new RelativeLayout(this);
        Drawable drawable = getResources().getDrawable(R.drawable.custom_corner_duang_result_title_frame);
        rl.setBackground(drawable);
        rl.setPadding(
                (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) getResources().getDimension(R.dimen.activity_horizontal_margin));
        rl.setLayoutParams(layoutParamsTitle);
        llResultFrame.addView(rl);

        TextView tvResultTitle = new TextView(this);
        // A title longer than 18 characters keeps its first 18 plus an ellipsis, so a 20-character
        // title shows as 21 characters. A null title throws here, so every entry needs a title.
        if (title.length() > 18) {
            title = title.substring(0, 18) + "...";
        }
        tvResultTitle.setText(title);
        RelativeLayout.LayoutParams layoutParamsResultTitle = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsResultTitle.addRule(RelativeLayout.LEFT_OF, 0);
        tvResultTitle.setTextColor(getResources().getColor(R.color.Dark2e));
        // The dimension resources are read as pixel values, so the size is set in COMPLEX_UNIT_PX
        // to avoid scaling them a second time as sp.
        tvResultTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeMedium));
        tvResultTitle.setLayoutParams(layoutParamsResultTitle);
        rl.addView(tvResultTitle);

        TextView tvResultContent = new TextView(this);
        tvResultContent.setText(content);
        LinearLayout.LayoutParams layoutParamsResultContent = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvResultContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeMediumSmall));
        tvResultContent.setTextColor(getResources().getColor(R.color.Dark5c));
        layoutParamsResultContent.setMargins(
                (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                (int) getResources().getDimension(R.dimen.activity_vertical_margin_small));
        tvResultContent.setLayoutParams(layoutParamsResultContent);
        llResultFrame.addView(tvResultContent);

        // TextUtils.isEmpty treats null and empty text alike. Good-result cards pass null, so they
        // never get problem or advice rows.
        if (!TextUtils.isEmpty(problem)) {
            TextView tvResultProblem = new TextView(this);
            tvResultProblem.setText(problem);
            LinearLayout.LayoutParams layoutParamsResultProblem = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tvResultProblem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeMediumSmall));
            tvResultProblem.setTextColor(getResources().getColor(R.color.terrible));
            layoutParamsResultProblem.setMargins(
                    (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                    (int) getResources().getDimension(R.dimen.activity_horizontal_margin_small),
                    (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                    (int) getResources().getDimension(R.dimen.activity_vertical_margin));
            tvResultProblem.setLayoutParams(layoutParamsResultProblem);
            llResultFrame.addView(tvResultProblem);
        }

        if (!TextUtils.isEmpty(advice)) {
            TextView tvResultSuggestion = new TextView(this);
            tvResultSuggestion.setText(advice);
            LinearLayout.LayoutParams layoutParamsResultSuggestion = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tvResultSuggestion.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeMediumSmall));
            tvResultSuggestion.setTextColor(getResources().getColor(R.color.average));
            layoutParamsResultSuggestion.setMargins(
                    (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                    (int) getResources().getDimension(R.dimen.activity_vertical_margin_small),
                    (int) getResources().getDimension(R.dimen.activity_horizontal_margin),
                    (int) getResources().getDimension(R.dimen.activity_vertical_margin));
            tvResultSuggestion.setLayoutParams(layoutParamsResultSuggestion);
            llResultFrame.addView(tvResultSuggestion);
        }

        ((LinearLayout) root).addView(llParent);
    }

    /**
     * The JSON holds top-level ssid, bssid and ip strings plus optional bad and good arrays. Each
     * array entry carries title, eva and content, and bad entries also carry problem and advice.
     */
    private void fillResult(String jsonStr, String date) {
        headLayout = (LinearLayout) findViewById(R.id.linearLayout_head);
        statusView = (TextView) findViewById(R.id.textView_general_status);
        goodNumView = (TextView) findViewById(R.id.textView_good_num);
        badNumView = (TextView) findViewById(R.id.textView_bad_num);
        badLayout = (LinearLayout) findViewById(R.id.linearLayout_bad);
        goodLayout = (LinearLayout) findViewById(R.id.linearLayout_good);

        // Everything below reads from this object, so the intent's json extra must parse into a
        // JSON object.
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);

        TextView connectTarget = (TextView) findViewById(R.id.textView_ssid);
        connectTarget.setText(jsonObject.getString("ssid"));

        // The vendor shown is looked up from the access point's bssid rather than read from the
        // JSON.
        String vendor = OuiLookup.lookupVendor(getApplicationContext(), jsonObject.getString("bssid"), false);
        TextView tvManu = (TextView) findViewById(R.id.textView_manu);
        tvManu.setText(vendor);

        TextView tvPhoneType = (TextView) findViewById(R.id.textView_phone_type);
        tvPhoneType.setText(DeviceUtil.getPhoneModel());

        TextView tvConnectIp = (TextView) findViewById(R.id.textView_ip);
        tvConnectIp.setText(jsonObject.getString("ip"));

        TextView tvDate = (TextView) findViewById(R.id.textView_date);
        tvDate.setText(date);

        // fastjson returns null when the key is absent, and only that null hides the section. An
        // empty array keeps the section visible with a count of 0 and no cards.
        JSONArray jsonArrayBad = jsonObject.getJSONArray("bad");
        if (null != jsonArrayBad) {
            badLayout.setVisibility(View.VISIBLE);
            badNumView.setText(String.valueOf(jsonArrayBad.size()));
            for (int i = 0; i < jsonArrayBad.size(); i++) {
                // Every bad entry must be a JSON object with at least a title. A missing eva,
                // content, problem or advice field just yields null.
                addResultCard(
                        badLayout,
                        jsonArrayBad.getJSONObject(i).getString("title"),
                        jsonArrayBad.getJSONObject(i).getString("eva"),
                        jsonArrayBad.getJSONObject(i).getString("content"),
                        jsonArrayBad.getJSONObject(i).getString("problem"),
                        jsonArrayBad.getJSONObject(i).getString("advice")
                );
            }
        } else {
            badLayout.setVisibility(View.GONE);
        }

        // The good section follows the same null-versus-empty rule as the bad one. Its cards omit
        // problem and advice.
        JSONArray jsonArrayGood = jsonObject.getJSONArray("good");
        if (null != jsonArrayGood) {
            findViewById(R.id.linearLayout_good).setVisibility(View.VISIBLE);
            goodNumView.setText(String.valueOf(jsonArrayGood.size()));
            for (int i = 0; i < jsonArrayGood.size(); i++) {
                addResultCard(
                        goodLayout,
                        jsonArrayGood.getJSONObject(i).getString("title"),
                        jsonArrayGood.getJSONObject(i).getString("eva"),
                        jsonArrayGood.getJSONObject(i).getString("content"),
                        null,
                        null
                );
            }
        } else {
            findViewById(R.id.linearLayout_good).setVisibility(View.GONE);
        }

        // With only good results the summary is all-good, with only bad results it is orz, and
        // with neither it is cleared. When both are present the sizes are compared: for example, 5
        // good and 3 bad gives some_failed, while 3 good and 3 bad gives orz because a tie falls
        // to the else branch.
        if (null != jsonArrayGood && null == jsonArrayBad)
            statusView.setText(getString(R.string.wifi_check_all_good));
        else if (null == jsonArrayGood && null != jsonArrayBad)
            statusView.setText(getString(R.string.wifi_check_orz));
        else if (null != jsonArrayGood && null != jsonArrayBad) {
            if (jsonArrayGood.size() > jsonArrayBad.size())
                statusView.setText(getString(R.string.wifi_check_some_failed));
            else
                statusView.setText(getString(R.string.wifi_check_orz));
        } else
            statusView.setText("");

    }

    @Override
    public void onBackPressed() {
        // Back only finishes this screen, the same as the home button in onOptionsItemSelected.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_check_result_detail);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        Intent intent = getIntent();

        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // getExtras() must not be null, so the launching intent must carry extras. A missing date
        // extra gives null, which shows as an empty date field.
        fillResult(intent.getExtras().getString("json"), intent.getExtras().getString("date"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both branches still fall through to the superclass call, so the value returned comes
        // from it.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_save) {
            shareResult();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
