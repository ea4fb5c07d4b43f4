package hms.model.data.trim;

import hec.heclib.util.HecTime;

import hms.model.data.DataGage;
import hms.model.data.TimeWindow;
import hms.model.data.Variant;
import hms.util.HecTimeUtil;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Set;

/**
 * Cuts the time windows of gages' data back to an earliest date: a window that ends by then is
 * removed, one that starts before it is made to start at it. Built as
 * {@code DataTrimmer.create().forGages(gages).until(date).build().run()}; data times are UTC.
 */
public final class DataTrimmer implements Runnable {

    private final Set<DataGage> gages;

    private final HecTime earliest;

    private DataTrimmer(Builder builder) {
        this.gages = builder.gages;
        this.earliest = HecTimeUtil.toHecTime(
                builder.earliest.withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime());
    }

    public static Builder create() {
        return new Builder();
    }

    @Override
    public void run() {
        for (DataGage gage : gages) {
            Variant variant = gage.getDataSourceInfo();
            for (TimeWindow window : variant.getTimeWindows()) {
                HecTime start = new HecTime(window.getStartTime());
                HecTime end = new HecTime(window.getEndTime());
                if (!end.greaterThan(earliest)) {
                    gage.removeTimeWindow(variant, start, end);
                } else if (start.lessThan(earliest)) {
                    gage.changeTimeWindow(variant, start, end, earliest, end);
                }
            }
        }
    }

    public static final class Builder {

        private Set<DataGage> gages = Set.of();

        private ZonedDateTime earliest;

        private Builder() {
        }

        public Builder forGages(Set<DataGage> gages) {
            this.gages = gages;
            return this;
        }

        public Builder until(ZonedDateTime earliest) {
            this.earliest = earliest;
            return this;
        }

        public DataTrimmer build() {
            return new DataTrimmer(this);
        }
    }
}
