/*
 * Read-only holder for one value, the temperature, kept as a string.
 */
package com.belribex.pins.api.entity;

/**
 * data of getWeather.php.
 */
public class PinsWeatherResult {
    private String temperature;

    public String getTemperature() {
        return temperature;
    }
}
