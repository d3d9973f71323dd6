package net.prilalio.posonline4s.bean;

/** Event posted on the bus (tag "refresh_home_page") to reload the home page. */
public class HomePageRefresh {
}
