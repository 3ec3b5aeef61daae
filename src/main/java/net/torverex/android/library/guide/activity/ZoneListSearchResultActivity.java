/*
 * Shows zone search results for the keyword passed in the intent extra "KEYWORD" and lets the user
 * search again from the page's search bar. Each search builds a ZoneSearchLoader for the keyword
 * and the province column id and runs it on a new thread. Its finish callback posts the result
 * list through mHandler, so loadDataComplete fills or refreshes the adapter. isLoading is set when
 * a search starts and cleared once a list or a null result is handled, and the search bar refuses
 * new searches while it is set. onCreate must run before loadData, since it fills columnIds and
 * keyword.
 */
package net.torverex.android.library.guide.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.torverex.android.library.guide.R;
import net.torverex.android.library.guide.dao.ZoneSearchLoader;
import net.torverex.android.library.guide.data.DataLoader;
import net.torverex.android.library.guide.data.DataLoaderListener;
import net.torverex.android.library.guide.util.AppUtils;
import net.torverex.android.library.guide.widget.SearchResultView;
import net.torverex.android.library.guide.widget.WaitingDialog;
import net.torverex.android.library.guide.widget.ZoneListSearchView;
import net.torverex.android.library.guide.widget.zonelist.ChoicestZoneListAdapter;
import net.torverex.android.library.guide.widget.zonelist.ChoicestZoneListItemInfo;

/**
 * 搜索结果页面
 */
public class ZoneListSearchResultActivity extends BaseActivity {
    /**
     * Created while the activity is constructed, so it is bound to the looper of that thread; what
     * 0 carries the loaded list, and any other code falls through to the default handling.
     */
    private Handler mHandler = new Handler(){
        // 处理消息队列返回的消息
        public void handleMessage(Message msg) {
            switch(msg.what){
            case 0:
                loadDataComplete((ArrayList<ChoicestZoneListItemInfo>)msg.obj);
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    };
    
    /**
     * Only onDataFinish acts: it wraps the result, which may be null, in a what-0 message so the
     * list is handled on mHandler's thread rather than the thread making the callback. Errors are
     * only printed.
     */
    private DataLoaderListener dataLoaderListener = new DataLoaderListener() {/*datas监听器*/

        @Override
        public void onDataError(int code, Exception exception) {
            exception.printStackTrace();
        }

        @Override
        public boolean onDataLoading(int code, DataLoader loader) {
            return false;
        }

        @Override
        public void onDataFinish(int code, Object result) {
            Message msg = mHandler.obtainMessage();
            msg.what = 0;
            msg.obj = result;
            msg.sendToTarget();
        }

        @Override
        public boolean onDataStart(DataLoader loader) {
            return false;
        }
    };
            
    private SearchResultView searchResultView = null;
    private WaitingDialog pd = null;
    //标志是否正在加载数据
    private boolean isLoading = false;
    private ChoicestZoneListAdapter adapter = null;
    /**
     * Column ids sent with every search; onCreate sets them to the one province column id from
     * resources, so they stay null until then.
     */
    int[] columnIds = null;
    //搜索的关键词
    private String keyword = null;
    
    /**
     * Shows the waiting dialog, marks the page as loading and starts one search for keyword with
     * page size 120 on a new thread; it does nothing when AppUtils.isAppDead reports true. The
     * dialog is recreated here if onDestroy has already cleared it.
     */
    public void loadData(String keyword) {
        if (!AppUtils.isAppDead(this)) {
            if (pd == null) {
                pd = new WaitingDialog(this);
            }
            pd.show();
            isLoading = true;
            ZoneSearchLoader loader = new ZoneSearchLoader(this);
            loader.setKeyword(keyword);
            loader.setColumnIds(columnIds);
            loader.setPageSize(120);
            loader.setLoaderListener(dataLoaderListener);

            new Thread(loader).start();
        }
    }
    
    /**
     * Refuses a new search with a toast while one is running; otherwise stores the keyword so
     * onResume can repeat it, then searches.
     */
    private ZoneListSearchView.OnSearchListener mOnSearchListener =new ZoneListSearchView.OnSearchListener() {

        @Override
        public void onSearch(String keyWord) {
            if(isLoading){
                Toast.makeText(ZoneListSearchResultActivity.this, " 正在下载数据，请不要重复提交！", Toast.LENGTH_SHORT).show();
            }else{
                keyword = keyWord;
                loadData(keyword);
            }
        };
        
    };
           
    
    /**
     * onCreate reads the keyword from the intent first, so the first resume runs the initial
     * search and each later resume repeats the last keyword. An empty or missing keyword loads
     * nothing.
     */
    @Override
    protected void onResume() {       
        super.onResume();
        if(!TextUtils.isEmpty(keyword)){
            loadData(keyword);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_result);
        pd = new WaitingDialog(this);
        View v = findViewById(R.id.btn_search_back);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ZoneListSearchResultActivity.this.finish();
            }
        });
        // Changes the search pad's existing layout params in place, clearing its left margin.
        LinearLayout.LayoutParams temp = (LinearLayout.LayoutParams) findViewById(R.id.search_pad).getLayoutParams();
        temp.leftMargin = 0;
        ZoneListSearchView lsv = (ZoneListSearchView)findViewById(R.id.search_page);
        lsv.setOnSearchListener(mOnSearchListener);
        lsv.init();
        searchResultView = (SearchResultView) findViewById(R.id.searchResultView);
        keyword = getIntent().getStringExtra("KEYWORD");
        ((TextView)findViewById(R.id.search_content)).setText(keyword);
        CharSequence text=((TextView)findViewById(R.id.search_content)).getText();
        //设置光标在文本的最后
        if(text instanceof Spannable){
            Spannable spanText = (Spannable)text;
            Selection.setSelection(spanText, text.length());
        }
        columnIds = new int[]{
                getResources().getInteger(R.integer.zonelist_province_columnid)
        };
    }
    
    public void loadDataComplete(ArrayList<ChoicestZoneListItemInfo> list) {
        // pd is null once onDestroy has run, when a search finishes after the page is left.
        if (pd != null)
            pd.hide();
        // A null result counts as a failed download: a toast is shown and any list already on
        // screen stays.
        if (list == null) {
            Toast.makeText(this, "数据下载失败，网络不给力！", Toast.LENGTH_SHORT).show();         
            isLoading = false;
        } else {
            //如果列表适配器为空，就初始化
            if (adapter == null) {                
                // The first successful result creates the adapter with detail info shown and
                // attaches it; later results replace its data and refresh the same adapter.
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                adapter = new ChoicestZoneListAdapter(list, inflater);
                adapter.setbShowInfoDetail(true);
                searchResultView.setAdapter(adapter);
            } else {
                adapter.replaceData(list);
                adapter.notifyDataSetChanged();
            }
            isLoading = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses and drops the dialog, so a result that arrives after the page is left neither
        // shows nor hides it.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }

        super.onDestroy();
    }
}
