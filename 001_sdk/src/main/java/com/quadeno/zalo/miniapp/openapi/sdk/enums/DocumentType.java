package com.quadeno.zalo.miniapp.openapi.sdk.enums;

/**
 * There is no separate key, so name() is the only string form of each type.
 */
public enum DocumentType {
    BUSINESS_LICENSE,//Giấy đăng ký doanh nghiệp
    ID_CARD_FRONT,//CCCD/GPLX, đủ 2 mặt hoặc 1 mặt
    ID_CARD_BACK,//CCCD/GPLX, đủ 2 mặt hoặc 1 mặt
    BANK_STATEMENT,//Sao kê tài khoản doanh nghiệp
    TAX_CERTIFICATE,//Giấy tờ xác nhận nghĩa vụ tài chính
    BUSINESS_REGISTRATION,//Giấy đăng ký kinh doanh, giấy phép thành lập, quyết định phê duyệt đề án thành lập của cơ quan có thẩm quyền
    OTHER
}
