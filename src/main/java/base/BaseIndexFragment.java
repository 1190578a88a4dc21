package base;

import app.market.base.BaseQuoteSection;

/**
 * A market page section (index bar, hot sectors, menu popup) that also remembers whether HK quotes
 * stream (ConfigurationUtils.isHkQuoteTypeSs) when its view was built.
 */
public abstract class BaseIndexFragment extends BaseQuoteSection {
    public boolean hkQuoteTypeSs;
}
