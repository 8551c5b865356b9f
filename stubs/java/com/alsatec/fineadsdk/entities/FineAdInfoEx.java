// Stand-in for the ad SDK's (com.alsatec.fineadsdk) ad group: its sources in fallback order.
package com.alsatec.fineadsdk.entities;

import java.util.ArrayList;
import java.util.List;

public class FineAdInfoEx {
    public List<FineAdInfo> adItems = new ArrayList<>();
}
