package com.crm.pay.entity.ecom;

import lombok.Data;
import lombok.ToString;

@Data
@ToString
public class EcomPaymentresponseEntity {
	private String transcode;          // mã giao dịch do đối tác tạo ra
	private int responseCode;          //mã phản hồi
	private String responseMessage;    //Thông tin phản hồi
	private String bankCode;           //Mã ngân hàng
	private String bankName;           //Tên ngân hàng
	private String bankBranch;         //Chi nhánh
	private String bankAccountNo;      //Số tài khoản
	private String bankAccountName;    //Tên tài khoản
	private String extraInfo;          //Thông tin thêm
	private String requestAmount;      //Số tiền cần thanh toán
	private String viertQr;              //Qr
	private String responseSignature;   //Chữ ký phản hồi
}
