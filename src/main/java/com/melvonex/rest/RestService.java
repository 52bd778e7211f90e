/*
 * Sends the app's HTTP requests to the server at AppVars.APP_URL and hands each parsed reply to a
 * RestCallback. Each public method builds a URI from the base URL, a locale prefix and an endpoint
 * path, then builds headers: usually "Connection: Close", a content type, and for many calls a
 * Cookie taken from Mclub.sessionId. It wraps the headers and an optional body in an HttpEntity
 * and starts a new RemoteTask. That task runs the exchange on a background thread. The callback's
 * preExecute runs before the request, and its postExecute later receives an AsyncTaskResult that
 * holds either the ResponseEntity or the exception that ended the request.
 */
package com.melvonex.rest;

import android.os.AsyncTask;

import com.melvonex.AppVars;
import com.melvonex.Mclub;
import com.melvonex.beans.PostAnswer;
import com.melvonex.beans.about.AboutAnswer;
import com.melvonex.beans.activation.ActivationAnswer;
import com.melvonex.beans.buy.BuyAnswer;
import com.melvonex.beans.buy.ConfirmBuyAnswer;
import com.melvonex.beans.cities.Cities;
import com.melvonex.beans.contact.ContactAnswer;
import com.melvonex.beans.faq.FaqAnswer;
import com.melvonex.beans.fileupload.FileUploadAnswer;
import com.melvonex.beans.login.LoginAnswer;
import com.melvonex.beans.menu.MenuModel;
import com.melvonex.beans.offer.NearbyOffersAnswer;
import com.melvonex.beans.offer.NewOffers;
import com.melvonex.beans.offer.OfferDetailsAnswer;
import com.melvonex.beans.offer.SliderOffers;
import com.melvonex.beans.partners.PartnerDetailsAnswer;
import com.melvonex.beans.partners.PartnersAnswer;
import com.melvonex.beans.regulation.RegulationAnswer;
import com.melvonex.beans.resendactivation.ResendActivationAnswer;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class RestService {

    /**
     * Created on the first call to getInstance and then kept, so every caller shares one
     * RestService.
     */
    private static RestService instance = null;

    /**
     * Each static task field holds the task started by the most recent call of its method; a new
     * call replaces the reference and does not cancel an earlier task.
     */
    private static AsyncTask<Void, Void, AsyncTaskResult> getMenuTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> getCitiesTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> getSliderOffersTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> getOffersTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> getOfferDetailsTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> getNearbyOffersTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> getPartnersTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> getPartnerDetailsTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> postLoginTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> postActivationTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> postResendActivationTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> postResendPassTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> getAboutTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> getRegulationTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> getFaqTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> postContactTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> postRegisterTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> getProfileTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> postProfileTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> postImageTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> postBuyTask = null;
    private static AsyncTask<Void, Void, AsyncTaskResult> postConfirmBuyTask = null;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private RestService() {
    }

    /**
     * The object is created lazily on the first call; later calls return the same one.
     */
    public static RestService getInstance() {
        if (instance == null) {
            instance = new RestService();
        }
        return instance;
    }

    /**
     * Unlike the other requests, this one takes the locale from its caller instead of
     * AppVars.locale, so the menu can be fetched for a locale other than the current one.
     */
    public void getMenu(RestCallback<?> c, String locale) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(locale + AppVars.GET_MENU).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        // Asks the server to close the TCP connection after it sends the reply, instead of keeping
        // it open for reuse.
        requestHeaders.set("Connection", "Close");
        // The form content type is set even though a GET carries no body here; the server sees the
        // same header style as on the POST calls.
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        // Entity with headers only; its body is null, so nothing is written for these GET
        // requests.
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        // A new task is built for every call because an Android AsyncTask can be executed only
        // once.
        getMenuTask = new RemoteTask<MenuModel>(myURI, requestEntity, MenuModel.class, c, HttpMethod.GET);
        // Returns at once; the reply arrives later through the callback on the UI thread.
        getMenuTask.execute();
    }

    public void getCities(RestCallback<?> c) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.GET_CITIES).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        getCitiesTask = new RemoteTask<Cities>(myURI, requestEntity, Cities.class, c, HttpMethod.GET);
        getCitiesTask.execute();
    }

    public void getSliderOffers(RestCallback<?> c) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.GET_SLIDER_OFFERS).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        getSliderOffersTask = new RemoteTask<SliderOffers>(myURI, requestEntity, SliderOffers.class, c, HttpMethod.GET);
        getSliderOffersTask.execute();
    }

    /**
     * offerId is appended directly to GET_OFFER_DETAILS with no separator added, so for offerId 15
     * the path ends in GET_OFFER_DETAILS followed by "15".
     */
    public void getOfferDetails(RestCallback<?> c, int offerId) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.GET_OFFER_DETAILS + offerId).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        getOfferDetailsTask = new RemoteTask<OfferDetailsAnswer>(myURI, requestEntity, OfferDetailsAnswer.class, c, HttpMethod.GET);
        getOfferDetailsTask.execute();
    }

    /**
     * Like getOfferDetails, partnerId is concatenated onto GET_PARTNER_DETAILS with no "/"
     * inserted here.
     */
    public void getPartnerDetails(RestCallback<?> c, int partnerId) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.GET_PARTNER_DETAILS + partnerId).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        getPartnerDetailsTask = new RemoteTask<PartnerDetailsAnswer>(myURI, requestEntity, PartnerDetailsAnswer.class, c, HttpMethod.GET);
        getPartnerDetailsTask.execute();
    }

    /**
     * A null catId asks for partners with no category segment in the path.
     */
    public void getPartners(RestCallback<?> c, Integer catId) {
        String getUrl = AppVars.locale + AppVars.GET_PARTNERS;
        // With catId 7 the path becomes locale + GET_PARTNERS + "/7"; with null it stops at
        // GET_PARTNERS.
        if (catId != null) {
            getUrl += "/" + catId;
        }

        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(getUrl).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        getPartnersTask = new RemoteTask<PartnersAnswer>(myURI, requestEntity, PartnersAnswer.class, c, HttpMethod.GET);
        getPartnersTask.execute();
    }

    /**
     * Both arguments are optional. With page 2 and catId 7 the URI is APP_URL + locale +
     * GET_OFFERS + "/7?page=2"; with both null it is just APP_URL + locale + GET_OFFERS.
     */
    public void getOffers(RestCallback<?> c, Integer page, Integer catId) {
        String getUrl = AppVars.locale + AppVars.GET_OFFERS;
        if (catId != null) {
            getUrl += "/" + catId;
        }
        URI myURI;
        // The page number goes in the query string, not the path, so the category segment and the
        // paging stay independent.
        if (page != null) {
            myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                    .path(getUrl).queryParam("page", page).build().toUri();
        } else {
            myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                    .path(getUrl).build().toUri();
        }

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Connection", "Close");

        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        getOffersTask = new RemoteTask<NewOffers>(myURI, requestEntity, NewOffers.class, c, HttpMethod.GET);
        getOffersTask.execute();
    }

    /**
     * No location or other parameters are added to this request.
     */
    public void getNearbyOffers(RestCallback<?> c) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.GET_NEARBY_OFFERS)
                .build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Connection", "Close");

        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        getNearbyOffersTask = new RemoteTask<NearbyOffersAnswer>(myURI, requestEntity, NearbyOffersAnswer.class, c, HttpMethod.GET);
        getNearbyOffersTask.execute();
    }

    public void getAboutContent(RestCallback<?> c) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.GET_ABOUT).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        getAboutTask = new RemoteTask<AboutAnswer>(myURI, requestEntity, AboutAnswer.class, c, HttpMethod.GET);
        getAboutTask.execute();
    }

    public void getRegulationContent(RestCallback<?> c) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.GET_REGULATION).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        getRegulationTask = new RemoteTask<RegulationAnswer>(myURI, requestEntity, RegulationAnswer.class, c, HttpMethod.GET);
        getRegulationTask.execute();
    }

    /**
     * The form fields in mvm become the POST body through FormHttpMessageConverter. This request
     * sends neither a Cookie nor "Connection: Close".
     */
    public void doLogin(MultiValueMap<String, String> mvm, RestCallback<?> c) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.POST_LOGIN).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(mvm, requestHeaders);
        postLoginTask = new RemoteTask<LoginAnswer>(myURI, requestEntity, LoginAnswer.class, c, HttpMethod.POST);
        postLoginTask.execute();
    }

    /**
     * Calls isEmpty on Mclub.sessionId, so that field must not be null when this or any other
     * cookie-sending method runs.
     */
    public void doActivate(MultiValueMap<String, String> mvm, RestCallback<?> c) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.POST_ACTIVATION).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        // The stored session value is sent as the whole Cookie header only when it is non-empty;
        // an empty value sends the request without a cookie.
        if (!Mclub.sessionId.isEmpty()) {
            requestHeaders.set("Cookie", Mclub.sessionId);
        }
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(mvm, requestHeaders);
        postActivationTask = new RemoteTask<ActivationAnswer>(myURI, requestEntity, ActivationAnswer.class, c, HttpMethod.POST);
        postActivationTask.execute();
    }

    /**
     * The reply to this request is parsed as ActivationAnswer, the same type used by doActivate.
     */
    public void doResendPass(MultiValueMap<String, String> mvm, RestCallback<?> c) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.POST_RESEND_PASS).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        if (!Mclub.sessionId.isEmpty()) {
            requestHeaders.set("Cookie", Mclub.sessionId);
        }
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(mvm, requestHeaders);
        postResendPassTask = new RemoteTask<ActivationAnswer>(myURI, requestEntity, ActivationAnswer.class, c, HttpMethod.POST);
        postResendPassTask.execute();
    }

    /**
     * A POST with no body. The endpoint and the session cookie carry all the information.
     */
    public void doResendActivationCode(RestCallback<?> c) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.POST_RESEND_ACTIVATION).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        if (!Mclub.sessionId.isEmpty()) {
            requestHeaders.set("Cookie", Mclub.sessionId);
        }
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        postResendActivationTask = new RemoteTask<ResendActivationAnswer>(myURI, requestEntity, ResendActivationAnswer.class, c, HttpMethod.POST);
        postResendActivationTask.execute();
    }

    public void getFaqContent(RestCallback<?> c) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.GET_FAQ).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        getFaqTask = new RemoteTask<FaqAnswer>(myURI, requestEntity, FaqAnswer.class, c, HttpMethod.GET);
        getFaqTask.execute();
    }

    public void doSendContact(MultiValueMap<String, String> mvm, RestCallback<?> c) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.POST_CONTACT).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        if (!Mclub.sessionId.isEmpty()) {
            requestHeaders.set("Cookie", Mclub.sessionId);
        }
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(mvm, requestHeaders);
        postContactTask = new RemoteTask<ContactAnswer>(myURI, requestEntity, ContactAnswer.class, c, HttpMethod.POST);
        postContactTask.execute();
    }

    /**
     * Registration sends no cookie, and its reply is parsed as a LoginAnswer, like doLogin.
     */
    public void doSendRegister(MultiValueMap<String, String> mvm, RestCallback<?> c) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.POST_REGISTER).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(mvm, requestHeaders);
        postRegisterTask = new RemoteTask<LoginAnswer>(myURI, requestEntity, LoginAnswer.class, c, HttpMethod.POST);
        postRegisterTask.execute();
    }

    /**
     * Saving the profile also expects a LoginAnswer in reply, so callers can handle it like a
     * login reply.
     */
    public void doSaveProfile(MultiValueMap<String, String> mvm, RestCallback<?> c) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.POST_PROFILE).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        if (!Mclub.sessionId.isEmpty()) {
            requestHeaders.set("Cookie", Mclub.sessionId);
        }
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(mvm, requestHeaders);
        postProfileTask = new RemoteTask<LoginAnswer>(myURI, requestEntity, LoginAnswer.class, c, HttpMethod.POST);
        postProfileTask.execute();
    }

    /**
     * The profile is fetched with GET and parsed as a LoginAnswer.
     */
    public void getProfile(RestCallback<?> c) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.GET_PROFILE).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        // Only this method also skips the literal value "null=null", so that value is never sent
        // as a Cookie here, though the other cookie-sending methods would send it.
        if (!Mclub.sessionId.isEmpty() && !Mclub.sessionId.equals("null=null")) {
            requestHeaders.set("Cookie", Mclub.sessionId);
        }
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        getProfileTask = new RemoteTask<LoginAnswer>(myURI, requestEntity, LoginAnswer.class, c, HttpMethod.GET);
        getProfileTask.execute();
    }

    /**
     * Uploads one file as a multipart form instead of a URL-encoded one.
     */
    public void postImage(File picture, RestCallback<?> c) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.POST_IMAGE).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        if (!Mclub.sessionId.isEmpty()) {
            requestHeaders.set("Cookie", Mclub.sessionId);
        }
        requestHeaders.set("Connection", "Close");
        // With a multipart content type, FormHttpMessageConverter writes each map entry as a
        // separate part instead of URL-encoding it.
        requestHeaders.setContentType(new MediaType("multipart", "form-data"));
        // The map holds Object values so that a file resource can sit where the other methods hold
        // strings.
        MultiValueMap<String, Object> mvm = new LinkedMultiValueMap<String, Object>();
        // The file goes under the field name "files[services_file]". FileSystemResource reads the
        // file when the request body is written, which happens on the background thread, so the
        // file must still exist then.
        mvm.add("files[services_file]", new FileSystemResource(picture));
        HttpEntity<?> requestEntity = new HttpEntity<Object>(mvm, requestHeaders);
        postImageTask = new RemoteTask<FileUploadAnswer>(myURI, requestEntity, FileUploadAnswer.class, c, HttpMethod.POST);
        postImageTask.execute();
    }

    /**
     * Sends the purchase form with the session cookie; the reply is parsed as BuyAnswer.
     */
    public void doBuy(MultiValueMap<String, String> mvm, RestCallback<?> c) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.POST_BUY).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        if (!Mclub.sessionId.isEmpty()) {
            requestHeaders.set("Cookie", Mclub.sessionId);
        }
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(mvm, requestHeaders);
        postBuyTask = new RemoteTask<BuyAnswer>(myURI, requestEntity, BuyAnswer.class, c, HttpMethod.POST);
        postBuyTask.execute();
    }

    /**
     * Same header and body setup as doBuy, but for the confirmation endpoint, and the reply is
     * parsed as ConfirmBuyAnswer.
     */
    public void doConfirmBuy(MultiValueMap<String, String> mvm, RestCallback<?> c) {
        final URI myURI = UriComponentsBuilder.fromUriString(AppVars.APP_URL)
                .path(AppVars.locale + AppVars.POST_CONFIRMBUY).build().toUri();
        HttpHeaders requestHeaders = new HttpHeaders();
        if (!Mclub.sessionId.isEmpty()) {
            requestHeaders.set("Cookie", Mclub.sessionId);
        }
        requestHeaders.set("Connection", "Close");
        requestHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<?> requestEntity = new HttpEntity<Object>(mvm, requestHeaders);
        postConfirmBuyTask = new RemoteTask<ConfirmBuyAnswer>(myURI, requestEntity, ConfirmBuyAnswer.class, c, HttpMethod.POST);
        postConfirmBuyTask.execute();
    }

    /**
     * Performs one HTTP exchange off the UI thread and reports to the callback on the UI thread.
     * It is an inner class, so each task keeps a reference to the RestService instance.
     */
    private class RemoteTask<T> extends AsyncTask<Void, Void, AsyncTaskResult> {

        HttpEntity<?> requestEntity;
        HttpMethod method;
        private final URI url;
        /**
         * Target class used to turn the response body into T.
         */
        private Class<T> type;
        /**
         * May be null; both lifecycle hooks check for null before using it.
         */
        private final RestCallback<?> callback;

        /**
         * Only stores the arguments; no network work starts until execute() is called.
         */
        public RemoteTask(URI url, HttpEntity<?> requestEntity, Class<T> classType, RestCallback<?> c, HttpMethod method) {
            this.type = classType;
            this.url = url;
            this.requestEntity = requestEntity;
            this.method = method;
            this.callback = c;
        }

        @Override
        protected AsyncTaskResult doInBackground(Void... params) {
            // A fresh RestTemplate and factory are built for each request, so no connection state
            // is shared between tasks.
            RestTemplate restTemplate = new RestTemplate();
            restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());

            // Sets both the connect and the read timeout to 40000 ms (40 seconds) on whichever of
            // the two factory types is installed.
            if (restTemplate.getRequestFactory() instanceof SimpleClientHttpRequestFactory) {
                ((SimpleClientHttpRequestFactory)
                        restTemplate.getRequestFactory()).setConnectTimeout(40000);
                ((SimpleClientHttpRequestFactory)
                        restTemplate.getRequestFactory()).setReadTimeout(40000);
            } else if (restTemplate.getRequestFactory() instanceof HttpComponentsClientHttpRequestFactory) {
                ((HttpComponentsClientHttpRequestFactory)
                        restTemplate.getRequestFactory()).setReadTimeout(40000);
                ((HttpComponentsClientHttpRequestFactory)
                        restTemplate.getRequestFactory()).setConnectTimeout(40000);
            }

            // Replaces the default converters. The form converter writes URL-encoded and multipart
            // bodies, and the Jackson converter reads JSON replies into T. A reply in any format
            // neither converter accepts ends in a RestClientException.
            List<HttpMessageConverter<?>> messageConverters = new ArrayList<HttpMessageConverter<?>>();
            messageConverters.add(new FormHttpMessageConverter());
            messageConverters.add(new MappingJacksonHttpMessageConverter());
            restTemplate.setMessageConverters(messageConverters);
            AsyncTaskResult result;
            try {
                ResponseEntity<T> response = null;

                // Only POST, GET and PUT are dispatched. For any other method the response stays
                // null and the result wraps null.
                if (method.equals(HttpMethod.POST)) {
                    response = restTemplate.exchange(url, HttpMethod.POST, requestEntity, type);
                } else if (method.equals(HttpMethod.GET)) {
                    response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, type);
                } else if (method.equals(HttpMethod.PUT)) {
                    response = restTemplate.exchange(url, HttpMethod.PUT, requestEntity, type);
                }

                // A successful reply is wrapped whole, so the callback can read the body of type
                // T, the status and the headers.
                result = new AsyncTaskResult(response);
            } catch (HttpClientErrorException e) {
                // A status code of 500 is delivered as an exception; any other status goes on to
                // try to read the error body.
                if (e.getStatusCode().value() == 500) {
                    result = new AsyncTaskResult(e);
                } else {
                    try {
                        PostAnswer postAnswer = new PostAnswer();

                        // The error body must be JSON with a string "message" and an int "value".
                        // For example, a body with message "Invalid code" and value 3 yields a
                        // PostAnswer holding both, delivered with the original error status as if
                        // it were a normal reply.
                        JSONObject jObject = new JSONObject(e.getResponseBodyAsString());
                        postAnswer.setMessage(jObject.getString("message"));
                        postAnswer.setValue(jObject.getInt("value"));

                        // A raw ResponseEntity is used so that a PostAnswer can be returned even
                        // when T is another type; callbacks must check the body type before
                        // casting.
                        result = new AsyncTaskResult(new ResponseEntity(postAnswer, e.getStatusCode()));
                    } catch (Exception e1) {
                        result = new AsyncTaskResult(e);
                    }
                }
            } catch (RestClientException e) {
                result = new AsyncTaskResult(e);
            } catch (ClassCastException cce) {
                result = new AsyncTaskResult(cce);
            } catch (Exception e) {
                result = new AsyncTaskResult(e);
            }
            return result;
        }

        /**
         * Runs on the UI thread before doInBackground starts, so the callback can show progress.
         */
        @Override
        protected void onPreExecute() {
            if (callback != null) {
                callback.preExecute();
            }
        }

        /**
         * Runs on the UI thread with the result from doInBackground, whether it holds a response
         * or an exception.
         */
        @Override
        protected void onPostExecute(AsyncTaskResult response) {
            if (callback != null) {
                callback.postExecute(response);
            }
        }
    }
}
