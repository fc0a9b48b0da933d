/*
 * Holds the endpoint URLs as public static strings. Some already contain a query string, so
 * callers add more parameters with "&", as SearchFragment does with SearchUrl.
 */
package com.app.utils;

public class Constants {
    public static  String BaseUrl="http://api.example/api/get_posts/?apikey=YOUR_API_KEY";
    public static  String LanguageUrl="http://api.example/api-config.php";
    public static String CategoryUrl="http://api.example/api-category.php";
    public static String RecentpostsUrl="http://api.example/api/get_recent_posts/?apikey=YOUR_API_KEY&count=20";
    public static String UpdateUrl="http://api.example/api-config.php";
    public static String EmailUrl="http://api.example/api-email.php?";
    public static String SearchUrl="http://api.example/api/get_search_results/?apikey=YOUR_API_KEY";

}
