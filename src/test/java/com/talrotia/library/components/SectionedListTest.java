package com.talrotia.library.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.library.components.pinnedheader.PinnedHeaderAdapter;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rules the sectioned lists (news, watchlists) and the filter labels (warrant filters) rest on. */
@RunWith(RobolectricTestRunner.class)
public class SectionedListTest {

  /** Sections "HK" (2 rows), "SH" (none), "US" (3 rows). */
  private static final List<List<String>> SECTIONS =
      Arrays.asList(Arrays.asList("00700", "00005"), Arrays.<String>asList(), Arrays.asList("AAPL", "MSFT", "TSLA"));

  private final PinnedHeaderAdapter adapter = new PinnedHeaderAdapter() {
    @Override public Object getItem(int section, int position) { return SECTIONS.get(section).get(position); }
    @Override public long getItemId(int section, int position) { return section * 100 + position; }
    @Override public int getSectionCount() { return SECTIONS.size(); }
    @Override public int getCountForSection(int section) { return SECTIONS.get(section).size(); }
    @Override public View getItemView(int section, int position, View convertView, ViewGroup parent) { return null; }
    @Override public View getSectionHeaderView(int section, View convertView, ViewGroup parent) { return null; }
  };

  @Test
  public void flatPositionsMapToHeadersAndSectionRows() {
    // HK header, 00700, 00005, SH header, US header, AAPL, MSFT, TSLA
    assertEquals(8, adapter.getCount());
    assertTrue(adapter.isSectionHeader(0));
    assertTrue(adapter.isSectionHeader(3));
    assertTrue(adapter.isSectionHeader(4));
    assertFalse(adapter.isSectionHeader(2));
    assertEquals("00005", adapter.getItem(2));
    assertEquals(2, adapter.getSectionForPosition(6));
    assertEquals(1, adapter.getPositionInSectionForPosition(6));
    assertEquals("MSFT", adapter.getItem(6));
    assertEquals(-1, adapter.getItemId(4));
  }

  @Test
  public void singleIrrevocablyKeepsOneLabelAndMultiToggles() {
    LabelsView labels = new LabelsView(RuntimeEnvironment.getApplication());
    labels.setLabels(Arrays.asList("Call", "Put", "Bull", "Bear"), (TextView label, int position, String data) -> data);

    labels.setSelectType(LabelsView.SelectType.SINGLE_IRREVOCABLY);
    labels.getChildAt(1).performClick();
    labels.getChildAt(1).performClick();
    labels.getChildAt(2).performClick();
    assertEquals(Arrays.asList(2), labels.getSelectLabels());

    labels.setSelectType(LabelsView.SelectType.MULTI);
    labels.getChildAt(0).performClick();
    labels.getChildAt(3).performClick();
    labels.getChildAt(0).performClick();
    assertEquals(Arrays.asList("Bear"), labels.<String>getSelectLabelDatas());
  }
}
