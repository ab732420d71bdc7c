/*
 * Fills in a missing error message on a request result with localized text, for a fixed set of
 * error codes. convertLocalizedText runs only when the result has no text yet, and hands the code
 * to getText. getText folds the codes into three message keys, and getLocaleText picks a
 * per-locale table by exact locale string, falling back to English. Each table is a switch over
 * the same ResourceId keys, so a new key needs a case in every table.
 */
package kr.co.callalin.toy.api.request.error;

import kr.co.callalin.mdev.util.NXStringUtil;
import kr.co.callalin.toy.api.result.NXToyResult;

public class NXToyErrorText {

    public static void convertLocalizedText(String locale, NXToyResult result) {
        // Text already on the result is kept; only a value that NXStringUtil.isNotNull rejects is
        // replaced.
        if(!NXStringUtil.isNotNull(result.errorText)) {
            // This case list matches the codes getText handles (10001 to 10005 and 10008 to
            // 10010); any other code, such as 10006, leaves errorText as it was.
            switch (result.errorCode) {
                case 10001:
                case 10002:
                case 10003:
                case 10004:
                case 10005:
                case 10008:
                case 10009:
                case 10010:
                    // For example, code 10009 with locale "ko_KR" resolves to check_network and
                    // then to the Korean network message.
                    result.errorText = getText(locale, result.errorCode);
                    break;
                default:
                    break;
            }
        }
    }

    public static String getText(String locale, int errorCode){
        // Codes outside the three groups match no case and return this empty string.
        String errorText = "";

        // The three groups are general failure (10001 to 10003), network failure (10004 and 10008
        // to 10010) and bad input (10005).
        switch(errorCode){
            case 10001:
            case 10002:
            case 10003:{
                errorText = getLocaleText(locale, ResourceId.request_failed);
                break;
            }

            case 10004:
            case 10008:
            case 10009:
            case 10010:{
                errorText = getLocaleText(locale, ResourceId.check_network);
                break;
            }

            case 10005:{
                errorText = getLocaleText(locale, ResourceId.invalid_args_error);
                break;
            }
        }

        return errorText;
    }

    /**
     * Keys shared by every locale table; idpw_error has text in each table, but no code in getText
     * selects it.
     */
    private enum ResourceId {
        request_failed,
        check_network,
        invalid_args_error,
        idpw_error
    }

    /**
     * The match is on the exact string, so "ko_KR" hits Korean while "ko-KR" or "ko" falls through
     * to English; a null locale throws NullPointerException at the first equals call.
     */
    public static String getLocaleText(String locale, ResourceId id){
        return locale.equals("de_DE") ? getTextDEDE(id) :
               locale.equals("ja_JP") ? getTextJAJP(id) :
               locale.equals("ko_KR") ? getTextKOKR(id) :
               locale.equals("es_ES") ? getTextESES(id) :
               locale.equals("pt_BR") ? getTextPTBR(id) :
               locale.equals("ru_RU") ? getTextRURU(id) :
               locale.equals("zh_CN") ? getTextZHCN(id) :
               locale.equals("zh_TW") ? getTextZHTW(id) : getTextENUS(id);
    }

    private static String getTextDEDE(ResourceId id){
        switch (id){
            case request_failed:
                return "Anfrage gescheitert.";
            case check_network:
                return "Anfrage gescheitert. Bitte Netzwerk überprüfen.";
            case invalid_args_error:
                return "Fehler bei Eingabeparametern";
            case idpw_error:
                return "Fehler bei Kennung oder Passwort";
        }

        // Reached only if a ResourceId constant has no case in this table, since every current
        // constant returns above; the other tables end the same way.
        return "";
    }
    private static String getTextJAJP(ResourceId id) {
        switch (id){
            case request_failed:
                return "要請に失敗しました。";
            case check_network:
                return "要請に失敗しました。ネットワーク環境をチェックしてください。";
            case invalid_args_error:
                return "入力パラメーターエラーです。";
            case idpw_error:
                return "IDまたはパスワードのエラーです。";
        }

        return "";
    }

    private static String getTextKOKR(ResourceId id) {
        switch (id){
            case request_failed:
                return "요청에 실패하였습니다.";
            case check_network:
                return "요청에 실패하였습니다. 네트워크 환경을 체크해주세요.";
            case invalid_args_error:
                return "입력 파라미터 오류 입니다.";
            case idpw_error:
                return "아이디 또는 비밀번호 오류입니다.";
        }

        return "";
    }

    private static String getTextESES(ResourceId id) {
        switch (id){
            case request_failed:
                return "Error de solicitud";
            case check_network:
                return "Error de solicitud. Compruebe las conexiones de red.";
            case invalid_args_error:
                return "Errores relacionados al ingreso de parámetros";
            case idpw_error:
                return "Error de ID o Contraseña";
        }
        return "";
    }

    private static String getTextPTBR(ResourceId id) {
        switch (id){
            case request_failed:
                return "Falhou ao pedido.";
            case check_network:
                return "Falho ao pedido. Confirme a condição do rede.";
            case invalid_args_error:
                return "Erro de parâmetro";
            case idpw_error:
                return "Erro de ID ou senha";
        }
        return "";
    }

    private static String getTextRURU(ResourceId id) {
        switch (id){
            case request_failed:
                return "Не удалось отправить запрос.";
            case check_network:
                return "Не удалось отправить запрос. Проверьте состояние сети.";
            case invalid_args_error:
                return "Ошибка ввода параметра";
            case idpw_error:
                return "Ошибка логина или пароля";
        }
        return "";
    }

    private static String getTextZHCN(ResourceId id) {
        switch (id){
            case request_failed:
                return "请求失败。";
            case check_network:
                return "请求失败，请确认网络环境。";
            case invalid_args_error:
                return "输入参数错误。";
            case idpw_error:
                return "ID或帐号错误。";
        }
        return "";
    }

    private static String getTextZHTW(ResourceId id) {
        switch (id){
            case request_failed:
                return "請求失敗。";
            case check_network:
                return "請求失敗。請確認網路環境。";
            case invalid_args_error:
                return "輸入參數錯誤";
            case idpw_error:
                return "ID或錯誤帳號";
        }
        return "";
    }


    /**
     * English table, also used for every locale string that getLocaleText does not list.
     */
    private static String getTextENUS(ResourceId id) {
        switch (id){
            case request_failed:
                return "Request failed.";
            case check_network:
                return "Request failed. Please check your network settings.";
            case invalid_args_error:
                return "Please check input parameters";
            case idpw_error:
                return "ID or password error";
        }
        return "";
    }


}
