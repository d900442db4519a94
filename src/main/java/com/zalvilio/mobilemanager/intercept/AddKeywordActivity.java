/*
 * Form for adding or changing one interception keyword. onStart takes a serialized Keyword from
 * the "keyword" extra, and whether one is present decides if confirm calls addKeyword or
 * modifyKeyword. Both paths check for a duplicate through KeywordDao, close their DataBase helper,
 * and pass the dao result to showResult. On success, showResult starts SafeService with model
 * "modifyKeywrod" and finishes.
 */
package com.zalvilio.mobilemanager.intercept;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvilio.mobilemanager.R;
import com.zalvilio.mobilemanager.SuperActivity;
import com.zalvilio.mobilemanager.model.Keyword;
import com.zalvilio.mobilemanager.database.DataBase;
import com.zalvilio.mobilemanager.database.KeywordDao;
import com.zalvilio.mobilemanager.service.SafeService;
import com.zalvilio.mobilemanager.util.MethodUtil;

/**
 * 添加关键字
 */
public class AddKeywordActivity extends SuperActivity {

    private Button confirmButton;
    private Button selectButton;
    private Button clearButton;
    EditText wordEdit;
    /**
     * Null means add mode. Otherwise it is the keyword being edited, taken from the intent.
     */
    Keyword keyword;

    private View.OnClickListener clickListener = new KeywordClickListener(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intercept_add_keyword);
        initViews();
    }


    private void initViews() {
        confirmButton = (Button) findViewById(R.id.add_keyword_confirm_btn);
        wordEdit = (EditText) findViewById(R.id.add_keyword_edit);
        selectButton = (Button) findViewById(R.id.add_keyword_select_btn);
        clearButton = (Button) findViewById(R.id.add_keyword_clear_btn);

        confirmButton.setOnClickListener(clickListener);
        selectButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);

        confirmButton.setLayoutParams(MethodUtil.getLinearLay_1(60*defineApp.getScreen_display().getScale(this),
                33*defineApp.getScreen_display().getScale(this), this, R.drawable.system_title_button_bg));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // getSerializable returns null when the key is absent, so extras without "keyword"
            // also give add mode.
            keyword = (Keyword) bundle.getSerializable("keyword");
            if (keyword != null) {
                wordEdit.setText(keyword.getWord());
            }
        } else {
            keyword = null;
        }
    }


    final void addKeyword(String word) {
        DataBase databaseHelper = new DataBase(this);
        KeywordDao dao = new KeywordDao(databaseHelper);
        // The duplicate check is by word text alone.
        if(dao.isExist(word)) {
            MethodUtil.showToast(this, "该关键字已经存在了");
            databaseHelper.close();
        } else {
            Keyword k = new Keyword();
            k.setWord(word);
            long len = dao.insert(k);
            databaseHelper.close();
            showResult(len, "添加");
        }
    }

    final void modifyKeyword(String word) {
        DataBase databaseHelper = new DataBase(this);
        KeywordDao dao = new KeywordDao(databaseHelper);
        // The new word is set on the object before the duplicate check, so isExist gets the whole
        // edited object. If the check finds a duplicate, the object keeps the new word in memory
        // but nothing is written.
        keyword.setWord(word);
        if(dao.isExist(keyword)) {
            MethodUtil.showToast(this, "该关键字已经存在了");
            databaseHelper.close();
        } else {
            // The int row count is widened to long for showResult.
            int rs = dao.update(keyword);
            databaseHelper.close();
            showResult(rs, "修改");
        }
    }

    /**
     * Any result of 0 or more counts as success, for inserts and updates alike. For example, an
     * update returning 0 rows still shows "修改成功".
     */
    private void showResult(long rs, String action) {
        if(rs > -1L) {
            MethodUtil.showToast(this, action + "成功");
            Intent intent = new Intent(this, SafeService.class);
            intent.putExtra("model", "modifyKeywrod");
            startService(intent);
            finish();
        } else {
            MethodUtil.showToast(this, action + "失败");
        }
    }

    /**
     * 确定: 新增或修改关键字; 选择: 选中输入框的文字; 清除: 清空输入框
     */
    static class KeywordClickListener implements View.OnClickListener {
        private final AddKeywordActivity activity;

        KeywordClickListener(AddKeywordActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.add_keyword_confirm_btn:
                String word = activity.wordEdit.getText().toString().trim();
                if (!MethodUtil.judgeStringIsNotNull(word)) {
                    MethodUtil.showToast(activity, "请输入关键字");
                } else if (activity.keyword == null) {
                    activity.addKeyword(word);
                } else {
                    activity.modifyKeyword(word);
                }
                break;
            case R.id.add_keyword_select_btn:
                // Selects the text in the field so the user can type over it.
                activity.wordEdit.selectAll();
                break;
            case R.id.add_keyword_clear_btn:
                activity.wordEdit.setText("");
                break;
            default:
                break;
            }
        }
    }
}
