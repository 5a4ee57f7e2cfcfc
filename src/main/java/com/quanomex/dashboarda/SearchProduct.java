/*
 * Shows a product search form (keyword, category, state and a RM price range) and, once a search
 * returns rows, replaces the form with a paged result list. onCreate finds the views through init
 * and shows the form with resetUI. It then starts background loads that fill the category and
 * state spinners. The widget listeners write each chosen filter into shared string fields.
 * Submitting the query or pressing the send button passes those fields to searchByFilter, which
 * starts a SearchByFilter task; that task parses one JSON page into myShopProducts, sets nextPage
 * and isLastPage for pull-up paging, and calls populateList. Back returns from the list to the
 * form before it leaves the screen.
 */
package com.quanomex.dashboarda;

import android.accounts.NetworkErrorException;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.quanomex.dashboarda.adapter.MyShopCategoryAdapter;
import com.quanomex.dashboarda.adapter.MyShopFilterAdapter;
import com.quanomex.dashboarda.adapter.MyShopPopularAdapter;
import com.quanomex.dashboarda.adapter.MyShopStateAdapter;
import com.quanomex.dashboarda.model.Category;
import com.quanomex.dashboarda.model.MyShopProduct;
import com.quanomex.dashboarda.model.State;
import com.quanomex.dashboarda.utils.ErrorMessage;
import com.quanomex.dashboarda.utils.NetworkCheck;
import com.quanomex.dashboarda.utils.Webservice;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchProduct extends AppCompatActivity {

    /**
     * Helpers created in init with this activity; every later network call depends on them being
     * set first.
     */
    private Webservice ws;
    private NetworkCheck mNetworkCheck;
    private ErrorMessage mErrorMessage;
    /**
     * Container of the search form; onBackPressed reads its visibility to tell whether the form or
     * the result list is showing.
     */
    private ScrollView svSearch;
    /**
     * Result list; it is hidden until populateList has at least one product to show.
     */
    private PullToRefreshRecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapterSearch;
    RangeSeekBar seekBarInteger;
    TextView minTextInt;
    TextView maxtextInt;
    private LinearLayout llSite;
    private LinearLayout llSubKategori;
    private Button btnHantar;
    Spinner sp_kategori;
    Spinner sp_sub_kategori;
    Spinner sp_negeri;
    Spinner sp_site;

    /**
     * Current filter values, shared by every search trigger. They stay "" until a widget sets
     * them, so an early search sends empty strings for the untouched filters.
     */
    private String products = "";
    private String category = "";
    private String priceFrom = "";
    private String priceTo = "";
    private String state = "";
    private String sortBy = "";
    private String order = "";
    private String site = "";
    /**
     * Products shown so far. A page-1 response replaces it, and a later page is appended to it.
     */
    private ArrayList<MyShopProduct> myShopProducts = new ArrayList<>();

    /**
     * Page that the next pull-up asks for; it is set from the last response's current_page.
     */
    private int nextPage = 1;
    /**
     * Set when the last response's current_page reached last_page; it stops further pull-up
     * requests.
     */
    private boolean isLastPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init has to run before resetUI and before the listeners below, because it assigns the
        // spinners, button and list they use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myshop_search_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Carian Produk");
        }

        // init
        init();

        // load UI
        resetUI();

        // load category
        loadCategory();

        // load state
        loadState();

        // These three views are looked up here, after the category and state loads have started,
        // and before the slider listener that uses them is set.
        seekBarInteger = (RangeSeekBar) findViewById(R.id.seekbar);
        minTextInt = (TextView) findViewById(R.id.seekValuemin);
        maxtextInt = (TextView) findViewById(R.id.seekValuemax);

        // The slider covers RM 0 to 3000. Its listener updates the two labels and the price range
        // that the search sends.
        seekBarInteger.setRangeValues(0, 3000);
        // For example, dragging the thumbs to 200 and 1500 shows "RM 200" and "RM 1500" and sets
        // priceFrom "200" and priceTo "1500". Until the slider is first moved, both stay "".
        seekBarInteger.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // handle changed range values
                minTextInt.setText("RM " + minValue);
                maxtextInt.setText("RM " + maxValue);
                priceFrom = String.valueOf(minValue);
                priceTo = String.valueOf(maxValue);
            }
        });

        // The category value is the spinner position, e.g. the third row gives "2". This matches
        // loadCategory, where row i gets id i and row 0 is the "-Sila pilih-" placeholder.
        sp_kategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                category = String.valueOf(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Selecting a sub-category changes nothing that the search sends.
        sp_sub_kategori.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Unlike category, state takes the row id that the spinner reports rather than the
        // position.
        sp_negeri.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                state = String.valueOf(id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Selecting a site changes nothing, so site stays "" in every request.
        sp_site.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The button always asks for page 1, so the task starts a fresh list rather than
        // appending.
        btnHantar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByFilter(products, category, priceFrom, priceTo, state, sortBy, order, site, String.valueOf(1));
            }
        });

        // pull-to-refresh on the search result list
        mRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // pull down to refresh list
                nextPage = 1;
                myShopProducts.clear();
                searchByFilter(products, category, priceFrom, priceTo, state, sortBy, order, site, String.valueOf(nextPage));
                // The refresh indicator is closed as soon as the task is started, not when its
                // result arrives; the task's progress dialog covers the wait.
                if (mRecyclerView.isRefreshing()) {
                    mRecyclerView.onRefreshComplete();
                }
            }

            // A pull-up requests nextPage, which the last response set. For example, current_page
            // 2 of last_page 5 sets nextPage to 3. Once isLastPage is true, no request is made.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // next pagination
                if (!isLastPage) {
                    searchByFilter(products, category, priceFrom, priceTo, state, sortBy, order, site, String.valueOf(nextPage));
                }
                if (mRecyclerView.isRefreshing()) {
                    mRecyclerView.onRefreshComplete();
                }
            }
        });
    }

    /**
     * Creates the helpers, finds the form and list views, and sets the query listener. Every other
     * method in the activity touches fields that are assigned here.
     */
    private void init() {
        ws = new Webservice(SearchProduct.this);
        mNetworkCheck = new NetworkCheck(SearchProduct.this);
        mErrorMessage = new ErrorMessage(SearchProduct.this);

        SearchView svProduct = (SearchView) findViewById(R.id.search_product);
        svProduct.setQueryHint("Carian");

        sp_kategori = (Spinner) findViewById(R.id.sp_kategori);
        sp_sub_kategori = (Spinner) findViewById(R.id.sp_sub_kategori);
        sp_negeri = (Spinner) findViewById(R.id.sp_negeri);
        sp_site = (Spinner) findViewById(R.id.sp_site);

        llSite = (LinearLayout) findViewById(R.id.llSite);
        llSubKategori = (LinearLayout) findViewById(R.id.llSubKategori);

        svSearch = (ScrollView) findViewById(R.id.svSearch);
        mRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.my_recyclerview_activity);
        mRecyclerView.setHasFixedSize(true);
        // BOTH enables both pull-down refresh and pull-up paging on the result list.
        mRecyclerView.setMode(PullToRefreshBase.Mode.BOTH);

        // linear layout manager for card design (Search Result)
        LinearLayoutManager llm = new LinearLayoutManager(SearchProduct.this);
        mRecyclerView.setLayoutManager(llm);
        btnHantar = (Button) findViewById(R.id.btnHantar);

        svProduct.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The submitted text becomes the keyword filter for this search and for later
                // paging. Returning false leaves the SearchView its default submit handling.
                products = s;
                searchByFilter(products, category, priceFrom, priceTo, state, sortBy, order, site, String.valueOf(1));
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
    }

    /**
     * Returns the screen to the form: the result list and the sub-category and site rows are
     * hidden. onBackPressed also calls it to leave the result list.
     */
    private void resetUI() {
        llSubKategori.setVisibility(View.GONE);
        llSite.setVisibility(View.GONE);

        mRecyclerView.setVisibility(View.GONE);
        svSearch.setVisibility(View.VISIBLE);
    }

    private void loadCategory() {
        try {
            // isNetworkConnected can throw the three exceptions caught below, and each is only
            // printed. When offline, a toast is shown and the spinner stays empty.
            if (mNetworkCheck.isNetworkConnected()) {
                // The list is fetched in the background, and onPostExecute fills the spinner on
                // the UI thread once it arrives, so the screen is built without waiting for it.
                GetCategoryList categoryTask = new GetCategoryList() {
                    @Override
                    protected void onPostExecute(String jsonCategory) {
                        // Row i gets id i. Row 0 is always the placeholder and is never read from
                        // the JSON; each later row reads the value stored under the key equal to
                        // its index as text. A missing key or an unparsable response (the
                        // background task returns "" on failure) throws JSONException, and the
                        // spinner then gets no adapter.
                        final ArrayList<Category> categories = new ArrayList<>();
                        JSONObject objects;
                        try {
                            objects = new JSONObject(jsonCategory);
                            for (int i = 0; i < objects.length(); i++) {
                                Category c = new Category();
                                if (i == 0) {
                                    c.id = i;
                                    c.name = "-Sila pilih-";
                                } else {
                                    c.id = i;
                                    c.name = objects.getString(String.valueOf(i));
                                }
                                categories.add(c);
                            }
                            MyShopCategoryAdapter categoryAdapter = new MyShopCategoryAdapter(SearchProduct.this, categories);
                            sp_kategori.setAdapter(categoryAdapter);
                            categoryAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                categoryTask.execute();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mErrorMessage.showToast("Error: No Internet Connection. Please try again.", "Long");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (NetworkErrorException e) {
            e.printStackTrace();
        }
    }

    private void loadState() {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                // The list is fetched in the background, and onPostExecute fills the spinner on
                // the UI thread once it arrives, so the screen is built without waiting for it.
                GetStateList stateTask = new GetStateList() {
                    @Override
                    protected void onPostExecute(String s) {
                        // Row 0 is the placeholder. Each later row takes the i-th key name of the
                        // JSON object, parsed as an int, as its id, and the value under that key
                        // as its name. A key name that is not a number throws JSONException, and
                        // the spinner then gets no adapter.
                        final ArrayList<State> states = new ArrayList<>();
                        JSONObject objects;
                        try {
                            objects = new JSONObject(s);
                            for (int i = 0; i < objects.length(); i++) {
                                State state1 = new State();
                                if (i == 0) {
                                    state1.id = i;
                                    state1.name = "-Sila pilih-";
                                } else {
                                    state1.id = objects.names().getInt(i);
                                    state1.name = objects.getString(String.valueOf(state1.id));
                                }
                                states.add(state1);
                            }
                            MyShopStateAdapter stateAdapter = new MyShopStateAdapter(SearchProduct.this, states);
                            sp_negeri.setAdapter(stateAdapter);
                            stateAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                stateTask.execute();
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mErrorMessage.showToast("Error: No Internet Connection. Please try again.", "Long");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (NetworkErrorException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the filters as arguments rather than reading the fields, and starts one SearchByFilter
     * task with them. When offline, only a toast is shown.
     */
    private void searchByFilter(final String products, final String category, final String priceFrom, final String priceTo,
                                final String state, final String sortBy, final String order, final String site, final String page) {
        try {
            if (mNetworkCheck.isNetworkConnected()) {
                SearchByFilter filter = new SearchByFilter(products, category, priceFrom, priceTo, state, sortBy, order, site, page);
                filter.execute();

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mErrorMessage.showToast("Error: No Internet Connection. Please try again.", "Long");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (NetworkErrorException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when myShopProducts is empty. Otherwise it switches to the list and builds a
     * new adapter over the whole list, so earlier pages stay visible after a pull-up.
     */
    private void populateList() {
        try {
            if (!myShopProducts.isEmpty()) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle("Senarai Produk");
                }
                mRecyclerView.setVisibility(View.VISIBLE);
                svSearch.setVisibility(View.GONE);

                // Adapter for card design (Search Result)
                mAdapterSearch = new MyShopFilterAdapter(SearchProduct.this, myShopProducts);
                mRecyclerView.setAdapter(mAdapterSearch);
                // The adapter is wrapped in an alpha-in and then a scale-in animation.
                // setFirstOnly(true) animates each row only the first time it appears.
                AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(mAdapterSearch);
                ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
                scaleInAnimationAdapter.setFirstOnly(true);
                scaleInAnimationAdapter.setInterpolator(new OvershootInterpolator());
                mRecyclerView.setAdapter(scaleInAnimationAdapter);

                ((MyShopPopularAdapter) mAdapterSearch).setOnItemClickListener(new MyShopPopularAdapter.MyClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                        // A tapped row opens MyShopDetails, with the product id passed under the
                        // "id" extra.
                        MyShopProduct obj = ((MyShopPopularAdapter) mAdapterSearch).getItem(position);

                        Intent intent = new Intent(v.getContext(), MyShopDetails.class);
                        intent.putExtra("id", obj.id);
                        v.getContext().startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Base task that fetches the category list off the UI thread. It returns "" when the web
     * service call throws. Its empty onPostExecute is replaced by the anonymous subclass in
     * loadCategory.
     */
    private class GetCategoryList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            try {
                result = ws.getMyShopCategoryList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Same pattern as GetCategoryList for the state list; loadState supplies the onPostExecute
     * that fills the spinner.
     */
    private class GetStateList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            try {
                result = ws.getMyShopStateList();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Runs one filtered search request. It copies the filter values at construction, so changes
     * made to the activity fields while it runs do not affect this request.
     */
    private class SearchByFilter extends AsyncTask<String, Void, String> {
        private String products = "";
        private String category = "";
        private String priceFrom = "";
        private String priceTo = "";
        private String state = "";
        private String sortBy = "";
        private String order = "";
        private String site = "";
        private String page = "";
        private ProgressDialog progressDialog;

        SearchByFilter(final String products, final String category, final String priceFrom, final String priceTo,
                       final String state, final String sortBy, final String order, final String site, final String page) {
            this.products = products;
            this.category = category;
            this.priceFrom = priceFrom;
            this.priceTo = priceTo;
            this.state = state;
            this.sortBy = sortBy;
            this.order = order;
            this.site = site;
            this.page = page;
        }

        @Override
        protected void onPreExecute() {
            // The dialog stays up from the start of the request until onPostExecute or onCancelled
            // dismisses it.
            progressDialog = new ProgressDialog(SearchProduct.this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            try {
                // If the call throws, result stays "". Parsing it below then throws JSONException,
                // and the response is dropped with no change to the list.
                result = ws.searchProductByFilter(products, category, priceFrom, priceTo, state, sortBy, order, site, page);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // Page 1 starts a new list; a pulled-up page is appended to the earlier results.
            if (page.equals("1")) {
                myShopProducts = new ArrayList<>();
            }
            JSONObject objects;
            try {
                objects = new JSONObject(result);
                // total, current_page, last_page and data must all be present; a missing key
                // throws JSONException, which skips the rest of this page.
                int totalItems = objects.getInt("total");
                // When total is 0, a toast is shown and the previous screen stays as it was. For
                // page 1 the list has already been replaced above.
                if (totalItems > 0) {
                    int currentPage = objects.getInt("current_page");
                    int lastPage = objects.getInt("last_page");
                    // For example, current_page 3 with last_page 3 sets isLastPage, and nextPage
                    // keeps its old value.
                    if (currentPage < lastPage) {
                        nextPage = currentPage + 1;
                        isLastPage = false;
                    } else {
                        isLastPage = true;
                    }
                    JSONArray arr = objects.getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        MyShopProduct s = new MyShopProduct();
                        // The numeric fields arrive as JSON strings and are parsed to long, float
                        // or int.
                        s.id = Long.parseLong(obj.getString("id"));
                        s.sub_category_id = Long.parseLong(obj.getString("sub_category_id"));
                        s.status = obj.getString("status");
                        s.typeofunit = obj.getString("typeofunit_id");
                        s.user_id = Long.parseLong(obj.getString("user_id"));
                        s.title = obj.getString("title");
                        s.description = obj.getString("description");
                        s.rating_cache = obj.getString("rating_cache");
                        s.rating_count = Float.parseFloat(obj.getString("rating_count"));
                        s.viewer_count = Integer.parseInt(obj.getString("viewer_count"));
                        s.viewer_count_by_week = Integer.parseInt(obj.getString("viewer_count_by_week"));
                        s.search_count_by_week = Integer.parseInt(obj.getString("search_count_by_week"));
                        s.week_viewer = obj.getString("week_viewer");
                        s.week_search = obj.getString("week_search");
                        s.comment_count = Integer.parseInt(obj.getString("comment_count"));
                        s.price = obj.getString("price");
                        s.sku = obj.getString("sku");
                        s.per_item_shipping_id = obj.getString("per_item_shipping_id");
                        s.date = obj.getString("date");
                        s.term = obj.getString("term");
                        s.updated_at = obj.getString("updated_at");
                        s.created_at = obj.getString("created_at");
                        s.deleted_at = obj.getString("deleted_at");
                        // main_photo takes the large photo URL.
                        s.main_photo = obj.getString("url_photo_large");

                        System.out.println("filter main photo: " + s.main_photo);
                        myShopProducts.add(s);
                    }
                    // The list is rebuilt with all rows collected so far, not just this page.
                    populateList();
                } else {
                    Toast.makeText(SearchProduct.this, "No record found", Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
            cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();

            return false;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // A hidden form means the result list is showing, so Back brings the form back instead of
        // closing the activity.
        if (svSearch.getVisibility() == View.GONE) {
            resetUI();
        } else {
            super.onBackPressed();
        }
    }
}
