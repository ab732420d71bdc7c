package kr.co.callalin.toy.api.result.model;

/** The service's settings: the client id its web pages know it by, and its title. */
public class NXToyService {
    public String clientId;
    public String title;
}
