/*
 * Plain holder for the weather answer, filled by Gson by field name: code and message describe the
 * result, and data holds the current conditions. DataBean keeps every value as a string, numbers
 * included. Its toString joins the parts that are present into one summary line, separated by
 * spaces.
 */
package com.ellaza.wedrive.launcher.view.weather.models.bean;

/**
 * 新天气接口的应答：{"code":200,"message":"ok","data":{...}}
 */
public class WeatherBean {

    /**
     * WeatherNewManager accepts data only when this is 200.
     */
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    /** 当前天气 */
    public static class DataBean {
        /** 城市，如 "上海市" */
        private String city;
        private String cityCode;
        /** 天气现象，如 "多云" */
        private String weather;
        /** 当前气温（℃） */
        private String temperature;
        /** 今天最低、最高气温（℃） */
        private String tempMin;
        private String tempMax;
        /**
         * Direction and power are joined without a space, both here and in the spoken text.
         */
        private String windDirection;
        private String windPower;
        /** 相对湿度（%） */
        private String humidity;
        /** 空气质量指数和等级，如 "55"、"良" */
        private String aqi;
        private String quality;
        /** 发布时间 "yyyy-MM-dd HH:mm" */
        private String updateTime;

        public String getCity() {
            return city;
        }

        public String getCityCode() {
            return cityCode;
        }

        public String getWeather() {
            return weather;
        }

        public String getTemperature() {
            return temperature;
        }

        public String getTempMin() {
            return tempMin;
        }

        public String getTempMax() {
            return tempMax;
        }

        public String getWindDirection() {
            return windDirection;
        }

        public String getWindPower() {
            return windPower;
        }

        public String getQuality() {
            return quality;
        }

        /** 如 "上海市 多云 23℃ 19~27℃ 东风2级 空气良" */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            append(sb, city);
            append(sb, weather);
            // The unit is added only when the temperature exists, so a missing value never prints
            // a bare "℃".
            append(sb, temperature == null ? null : temperature + "℃");
            // The range needs both ends; e.g. "19" and "27" give "19~27℃", while a missing end
            // drops the whole range.
            append(sb, tempMin == null || tempMax == null ? null : tempMin + "~" + tempMax + "℃");
            // This part is never null; with both wind fields null it is "", which append skips.
            append(sb, (windDirection == null ? "" : windDirection) + (windPower == null ? "" : windPower));
            append(sb, quality == null ? null : "空气" + quality);
            return sb.toString();
        }

        private static void append(StringBuilder sb, String part) {
            // Skipping null and empty parts keeps single spaces between fields; e.g. with no city,
            // the line starts at the weather.
            if (part != null && !part.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
    }
}
