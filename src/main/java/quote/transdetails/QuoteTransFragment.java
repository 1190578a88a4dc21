/*
 * Shows the trade-by-trade transaction list for the quote code taken from the parent
 * QuoteTabFragment, ordered from the oldest record at index 0 to the newest at the end.
 * ConfigurationUtils.isHkQuoteTypeSs() chooses between two modes. In streaming mode, sendRequest
 * subscribes, and new records arrive through handleQuoteStruct, which appends them after the
 * newest record held. Otherwise, sendRequest asks for a quote snapshot, clears trans and calls
 * getMoreTranslData for the latest page. Load-more asks for the page before the oldest transaction
 * number held and puts it in front, while handleQuoteStruct marks changes in tempMap so that
 * handleUI pushes trans to the adapter.
 */
package quote.transdetails;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.core.ChartDataListener;

import app.futures.data.TransQueue;
import app.futures.data.TransRecord;

import logging.Logger;

import app.quote.DataRequests;
import app.quote.QuoteRequests;

import app.quote.transactions2.TransactionListAdapter;

import com.dorravio.android.talrotia.R;
import com.talrotia.library.android.util.CommonUtils;
import com.talrotia.library.android.util.ConfigurationUtils;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentLibFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.storage.struct.QuoteQueue;
import com.talrotia.library.storage.struct.QuoteStruct;
import com.talrotia.library.utilities.LoadMoreListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import quote.tabs.QuoteTabFragment;

public class QuoteTransFragment extends QuoteRefreshFragment {
	private String quoteCode;
    private MyListViewItemNoMove listView;
    private TransactionListAdapter adapter;
    /**
     * Kept in ascending transaction number; index 0 is the load-more cursor, and the last entry is
     * the point after which streamed records are appended.
     */
    private List<TransRecord> trans = new ArrayList<>();
    private QuoteTabFragment parentFragment;
    /**
     * The number of rows getMoreTranslData asks for per page.
     */
    int pageSize = 20;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_talrotia_quote_trans_dets, container, false);
        return createView(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parentFragment = (QuoteTabFragment)getParentFragment();
		if (parentFragment != null) {
			// quoteCode stays null if no QuoteTabFragment parent exists at creation.
			quoteCode = parentFragment.code;
		}

    }
    
    @Override
    public void forceRefresh() {
    	super.forceRefresh();
    	// The old subscription is removed before a new request is made; passing false matters,
    	// because a true flag skips the streaming subscribe.
    	removeRequest();
    	sendRequest(false);
    }
    
    @Override
    public void removeRequest() {
    	// Only the streaming mode holds a subscription to cancel; in the other mode this does
    	// nothing.
    	if (ConfigurationUtils.isHkQuoteTypeSs()) {
			super.removeRequest();
			QuoteRequests.removeQuoteTransRecord(quoteCode);
		}
    }
    
    @Override
    public void sendRequest(boolean isForceRefresh) {
    	if (ConfigurationUtils.isHkQuoteTypeSs()) {
			if (!isForceRefresh) {
				QuoteRequests.requestQuoteTransRecord(quoteCode);
			}
		} else {
			// Requests a quote snapshot. Each struct returned goes through handleQuoteStruct,
			// where field 49 sets the adapter's previous close.
			DataRequests.requestTransDetsClose(new RefreshContentLibFragment.RefreshCallback() {
				@Override
				public void errorResponse() {
				}

				@Override
				public void handleQuoteData(QuoteQueue queue) {
					if (queue.size() > 0) {
						HashMap<String, Object> tempMap = new HashMap<>();
						for (QuoteStruct struct : queue.getQueue()) {
							QuoteTransFragment.this.handleQuoteStruct(struct, tempMap);
						}
					}
				}

				@Override
				public void handleTime(String[] times) {
				}
			}, quoteCode);
			if (adapter != null) {
				// A new empty list replaces trans, so the page loaded next is stored fresh instead
				// of merged into the old rows.
				trans = new ArrayList<>();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						adapter.setList(trans);
					}
				});
			}
			getMoreTranslData(null);
		}
		if (parentFragment != null) {
			parentFragment.getNameBar();
		}
    }
    
    
    private void getMoreTranslData(final String transNo) {
        DataRequests.requestQuoteTransRecord(new ChartDataListener(transNo) {
            @Override
            public void handleChartData(List<String> chartData) {
                // A response whose label does not match the cursor it was requested with is
                // ignored; a null or empty cursor accepts any response.
                if (TextUtils.isEmpty(transNo) || transNo.equals(label)) {
                    if (chartData != null) {
                        List<TransRecord> pageRecords = new ArrayList<>();
                        for (int i = 0; i < chartData.size(); i++) {
                            try {
                                String[] fields = StringUtil.buildCsvArray(chartData.get(i));
                                // Rows with fewer than 7 fields are skipped; fields 1 to 6 hold
                                // the time, transaction number, type, bid/ask flag, volume and
                                // price.
                                if (fields == null || fields.length < 7) {
                                    continue;
                                }
                                TransRecord qs = new TransRecord();
                                
                                String time = fields[1];
                                // A five-digit time is padded to six digits before splitting; for
                                // example, 93015 becomes 093015 and then 09:30:15. Any other
                                // length is split as it stands, and a time shorter than four
                                // characters throws, which drops that row.
                                if (!TextUtils.isEmpty(time) && time.length() == 5) {
                                    time = "0"+fields[1];
                                }
                                time = time.substring(0, 2)
                                        + ":"
                                        + time.substring(2, 4)
                                        + ":"
                                        + time.substring(4);
                                qs.setTime(time);
								qs.setTransNo(fields[2]);
                                qs.setTransType(fields[3]);
                                qs.setBidAskFlag(fields[4]);
                                qs.setVolume(StringUtil.parseToLong(fields[5]));
                                qs.setPrice(StringUtil.parseDouble(fields[6]));
								pageRecords.add(qs);
                            } catch (Exception e) {
                                Logger.w(e, "getMoreTranslData failed");
                            }
                        }

                        if (pageRecords.size() > 0) {
                            if (trans == null) {
                                trans = new ArrayList<>(pageRecords);
                            } else {
								if (trans.size() == 0) {
									trans.addAll(pageRecords);
								} else {
									// t0 is the newest record in the page and t1 the oldest record
									// held. If the page reaches into numbers already held, only
									// its records below t1 are put in front: with trans starting
									// at 50 and a page of 41 to 60, j points at 49 and records 41
									// to 49 go in front. If no record is below t1, nothing is
									// added.
									TransRecord t0 = pageRecords.get(pageRecords.size() - 1);
									TransRecord t1 = trans.get(0);
									if (StringUtil.parseToInt(t0.getTransNo()) >= StringUtil.parseToInt(t1.getTransNo())) {
										int j = -1;
										for (int i = pageRecords.size() - 1; i >= 0; i--) {
											if (StringUtil.parseToInt(pageRecords.get(i).getTransNo()) < StringUtil.parseToInt(t1.getTransNo())) {
												j = i;
												break;
											}
										}
										if (j >= 0) {
											trans.addAll(0, pageRecords.subList(0, j + 1));
										}
									} else {
										// A page that is wholly older than the records held is put
										// in front in full.
										trans.addAll(0, pageRecords);
									}
								}
                            }
                        }

                        if (trans != null) {
							if (trans.size() == 0) {
								listView.setFooterViewVisibility(false);
							} else {
								 // The footer stays while the oldest record held has a number
								 // above 1, since earlier records can still be requested.
								 listView.setFooterViewVisibility(trans.size() > 0 && StringUtil.parseToInt(trans.get(0).getTransNo()) > 1);
							}
                            adapter.setList(trans);
                            listView.setLoadingView(false);
                        }
                        setLoadingVisibility(false);
                        // Ends a pull-to-refresh in progress once the page has been applied.
                        if (isRefreshing) {
							completeRefresh();
						}
                    }
                }
            }
        },quoteCode , transNo,pageSize);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the parent reference makes later sendRequest calls skip getNameBar.
        parentFragment = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(listView != null){
            listView.setFooterViewVisibility(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TransTextView ttv = view.findViewById(com.qualevik.fidosdklib.R.id.time);

        boolean isSs = ConfigurationUtils.isHkQuoteTypeSs();
        // The time column header is shown only in the non-streaming mode.
        if (!isSs) {
			ttv.setVisibility(View.VISIBLE);
		} else {
			ttv.setVisibility(View.INVISIBLE);
		}

        listView = view.findViewById(R.id.detail_listview);
        initPullToRefresh(view);
        if (swipe.getPullable()) {
        	listView.setSwipe(swipe);
        }
        listView.setFocusable(false);

        // Row size is 20 scaled by the app's resize factor and the screen scale, truncated to
        // whole pixels.
        int resizePixel = (int) (20 * CommonUtils.getResize() * CommonUtils.screenScale);
        adapter = new TransactionListAdapter(view.getContext(), resizePixel, false);
        listView.setAdapter(adapter);
        setupListView();
		View imgQuestionMark = view.findViewById(R.id.img_question_mark);
		CommonUtils.reSizeView(imgQuestionMark, 15, 15);
		View  directionLy= view.findViewById(R.id.direction_ly);
		directionLy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ExplainDialog(AuxiliaryUtil.getCurActivity()).show();
			}
		});
    }

    private void setupListView() {
        listView.setOnLoadingMoreListener(new LoadMoreListener() {
            @Override
            public void onLoadingMore() {
				// Load-more uses the oldest transaction number held as its cursor; with nothing
				// held, it requests nothing.
				if (trans != null && trans.size() > 0) {
					TransRecord t = trans.get(0);
					if (t != null) {
						getMoreTranslData(t.getTransNo());
					}
				}
            }
        });
        listView.initFooterView(14, CommonUtils.getString(R.string.com_talrotia_more_detail));
	}
    
    
    @Override
    public void handleQuoteStruct(QuoteStruct qs, HashMap<String, Object> tempMap) {
    	String code = qs.getCode();
    	// Structs for other codes are ignored, which also leaves isNeedRefresh unchanged.
    	if (!code.equals(quoteCode)) {
    		return;
    	}
    	setLoadingVisibility(false);
    	Map<String, Object> map = qs.getFieldValueMap();
    	if (map.containsKey("49")) {
    		// A field 49 that is present but null or unparseable gives NaN as the previous close.
    		double prvClose = Double.NaN;
    		if (map.get("49") != null) {
    			prvClose = StringUtil.parseDouble(map.get("49").toString(), Double.NaN);
			}
    		if (adapter != null) {
    			adapter.setPrvClose(prvClose);
    			mHandler.post(adapter::notifyDataSetChanged);
    		}
    	}
    	if (map.containsKey("82S1") && map.get("82S1") != null && map.get("82S1") instanceof TransQueue) {
    		TransQueue transQueueStruct = (TransQueue) map.get("82S1");
    		if (transQueueStruct != null && transQueueStruct.getTransQueueStruct() != null) {
    			Vector<TransRecord> transQueue = transQueueStruct.getTransQueueStruct();
    			if (transQueue != null) {
    				TransRecord existLastTranRecord = null;
    				if (trans != null && trans.size() > 0) {
    					existLastTranRecord = trans.get(trans.size() - 1);
    				}
    				// add more trans
    				if (existLastTranRecord != null && (transQueue.isEmpty() || StringUtil.parseToInt(existLastTranRecord.getTransNo()) >= StringUtil.parseToInt(transQueue.get(0).getTransNo()))) {
    					List<TransRecord> newIds = new ArrayList<>();
    					Vector<TransRecord> transCodes = new Vector<TransRecord>(transQueue);
    					
    					Collections.reverse(transCodes);
    					for(TransRecord tr : transCodes) {
    						if (StringUtil.parseToInt(tr.getTransNo()) <= StringUtil.parseToInt(existLastTranRecord.getTransNo())) {
    							break;
    						}
    						newIds.add(tr);
    					}
    					for (int i= newIds.size() - 1; i >= 0; i--) {
    						trans.add(newIds.get(i));
    					}
    				} else {
    					// With nothing held, or with a queue starting past the newest number held,
    					// the whole queue is appended and the footer is recomputed from the oldest
    					// record.
    					trans.addAll(transQueue);

						final boolean footerViewVisibility = (trans == null || trans.size() <= 0 || StringUtil.parseToInt(trans.get(0).getTransNo()) > 1);

                        mHandler.post(new Runnable() {
							@Override
							public void run() {
								listView.setFooterViewVisibility(footerViewVisibility);
								listView.setLoadingView(false);
							}
						});
    				}
    				
    				// When rows already existed, the newest record is flagged as the latest.
    				if (existLastTranRecord != null && trans != null && trans.size() > 0) 
    					trans.get(trans.size() - 1).setLasted(true);
    			}
    		}
    		tempMap.put("82S1", code);
    	}
    	// tempMap is shared by every struct in the batch, so isNeedRefresh reports whether any of
    	// them added an entry.
    	isNeedRefresh = (tempMap.size() > 0);
    }
    
    @Override
    public void handleUI(HashMap<String, Object> tempMap) {
    	// Pushes trans to the adapter only when this batch carried a transaction queue for the
    	// current code.
    	if (quoteCode.equals(tempMap.get("82S1"))) {
    		adapter.setList(trans);
    	}
    }
    
    @Override
    public boolean isAllStreaming() {
        return true;
    }

	private static class ExplainDialog extends Dialog {
		public ExplainDialog(Context context) {
			super(context);
			View view = LayoutInflater.from(context).inflate(R.layout.explain_dialog_main_ly, null);
			setContentView(view);

			Window window = getWindow();
			if (window != null) {
				window.setGravity(Gravity.CENTER);
				window.setBackgroundDrawableResource(android.R.color.transparent);

				WindowManager.LayoutParams attributes = window.getAttributes();
				// The width is five sixths of the screen, divided in integers first; for example,
				// 1085 px gives 180 * 5 = 900 px.
				attributes.width = AuxiliaryUtil.getScreenWidth() / 6 * 5;
				attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
				window.setAttributes(attributes);
			}
			setCanceledOnTouchOutside(true);

			View content = findViewById(com.qualevik.fidosdklib.R.id.content);
			AuxiliaryUtil.setTextSize(content, 16);

			ImageView close = findViewById(R.id.close);
			AuxiliaryUtil.reSizeView(close, 22, 22);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
