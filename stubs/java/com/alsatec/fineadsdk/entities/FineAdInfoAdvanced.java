// Stand-in for the ad SDK's (com.alsatec.fineadsdk) configuration of one ad id: its groups and show
// type.
package com.alsatec.fineadsdk.entities;

import java.util.ArrayList;
import java.util.List;

public class FineAdInfoAdvanced {
    public List<FineAdInfoEx> adInfoExItems = new ArrayList<>();
    public int showType;
}
