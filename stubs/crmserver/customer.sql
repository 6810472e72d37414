-- Tables and seed rows of the CRM stand-in for customers, contacts and their labels.

Alter Table Customer_List Add Column Contact Varchar(100) Default '';
Alter Table Customer_List Add Column Type Int Default 0;
Alter Table Customer_List Add Column OriginType Int Default 0;
Alter Table Customer_List Add Column Label Varchar(500) Default '';
Alter Table Customer_List Add Column BizLabel Varchar(500) Default '';
Alter Table Customer_List Add Column Area1 Int Default 0;
Alter Table Customer_List Add Column Area2 Int Default 0;
Alter Table Customer_List Add Column Mobile Varchar(50) Default '';
Alter Table Customer_List Add Column Tel Varchar(50) Default '';
Alter Table Customer_List Add Column SeaType Int Default 0;
Alter Table Customer_List Add Column Email Varchar(100) Default '';
Alter Table Customer_List Add Column Address Varchar(200) Default '';
Alter Table Customer_List Add Column Rank Int Default 1;
Alter Table Customer_List Add Column Memo Varchar(2000) Default '';
Alter Table Customer_List Add Column Pt Varchar(100) Default '';
Alter Table Customer_List Add Column ShareMembers Varchar(500) Default '';
Alter Table Customer_List Add Column CustomFieldData Varchar(4000) Default '';
Alter Table Customer_List Add Column AssignDate Timestamp;

Alter Table Customer_Contact Add Column Type Int Default 0;
Alter Table Customer_Contact Add Column Sex Varchar(2) Default '1';
Alter Table Customer_Contact Add Column GroupName Varchar(100) Default '';
Alter Table Customer_Contact Add Column Title Varchar(100) Default '';
Alter Table Customer_Contact Add Column Tel Varchar(50) Default '';
Alter Table Customer_Contact Add Column Mobile Varchar(50) Default '';
Alter Table Customer_Contact Add Column Email Varchar(100) Default '';
Alter Table Customer_Contact Add Column Birthday Date;
Alter Table Customer_Contact Add Column Photo Varchar(200) Default '';
Alter Table Customer_Contact Add Column Memo Varchar(2000) Default '';
Alter Table Customer_Contact Add Column CustomFieldData Varchar(4000) Default '';

-- Follows ("我关注的" customers, common contacts): Type Customer / Contact.
Create Table Share_Attention (
    Id Int Identity Primary Key,
    AppId Int,
    Type Varchar(20),
    RecordId Int,
    UserId Int
);

-- Provinces (ParentId 0) and their cities.
Create Table Area_List (
    Id Int Identity Primary Key,
    Name Varchar(50),
    ParentId Int
);

-- Public pools ("公海") a customer may be put into; 0 is the default pool.
Create Table Sea_Type (
    Id Int Identity Primary Key,
    AppId Int,
    Name Varchar(50)
);

-- The company's form settings per record type (Customer / Contact).
Create Table Field_Setting (
    AppId Int,
    Type Varchar(20),
    RequiredFields Varchar(500),
    InVisibleFields Varchar(500),
    MobileVerify Varchar(2)
);

-- Custom fields of customers and contacts; FieldType: 1 text, 2/3 choice, 4 tags, 5 memo, 6 number, 7 date, 8 tip, 9 photo.
Create Table Custom_Field (
    Id Int Identity Primary Key,
    AppId Int,
    Type Varchar(20),
    FieldKey Varchar(50),
    Title Varchar(50),
    FieldType Varchar(2),
    Options Varchar(500),
    Required Varchar(2)
);

Insert Into Area_List(Name, ParentId) Values('广东', 0);
Insert Into Area_List(Name, ParentId) Values('江苏', 0);
Insert Into Area_List(Name, ParentId) Values('广州', 1);
Insert Into Area_List(Name, ParentId) Values('深圳', 1);
Insert Into Area_List(Name, ParentId) Values('南京', 2);
Insert Into Area_List(Name, ParentId) Values('苏州', 2);

Insert Into Sea_Type(AppId, Name) Values(1, '华南公海');
Insert Into Sea_Type(AppId, Name) Values(1, '华东公海');

Insert Into Field_Setting Values(1, 'Customer', 'CustomerType,City', '', '1');
Insert Into Field_Setting Values(1, 'Contact', 'Mobile', '', '0');

Insert Into Custom_Field(AppId, Type, FieldKey, Title, FieldType, Options, Required) Values(1, 'Customer', 'Industry', '所属行业', '2', '制造业,物流,软件', '1');
Insert Into Custom_Field(AppId, Type, FieldKey, Title, FieldType, Options, Required) Values(1, 'Customer', 'Channel', '渠道', '4', '线上,线下,代理', '0');
Insert Into Custom_Field(AppId, Type, FieldKey, Title, FieldType, Options, Required) Values(1, 'Customer', 'Contract', '合同附件', '9', '', '0');
Insert Into Custom_Field(AppId, Type, FieldKey, Title, FieldType, Options, Required) Values(1, 'Customer', 'Quote', '报价单', '9', '', '0');
Insert Into Custom_Field(AppId, Type, FieldKey, Title, FieldType, Options, Required) Values(1, 'Contact', 'Card', '名片', '9', '', '0');
Insert Into Custom_Field(AppId, Type, FieldKey, Title, FieldType, Options, Required) Values(1, 'Contact', 'Hobby', '爱好', '1', '', '0');

Insert Into Dict_List(AppId, Name, Tag) Values(1, '决策人', 'ContactType');
Insert Into Dict_List(AppId, Name, Tag) Values(1, '采购', 'ContactType');
Insert Into Label_List(AppId, Type, Name) Values(1, 'Customer', '有意向');

Update Customer_List Set Contact='陈总', Type=3, OriginType=1, Label='老客户', BizLabel='意向强', Area1=1, Area2=3, Mobile='13800138001',
    Tel='020-3888001', Email='hn@jd.example', Address='广州市天河路385号', Rank=4, Memo='年采购额稳定', Pt='23.129,113.264',
    CustomFieldData='Industry' || Char(9) || '制造业' || Char(9) || '2' || Char(10) || 'Contract' || Char(9) || '/Upload/contract.doc' || Char(9) || '9'
        || Char(10) || 'Quote' || Char(9) || '/Upload/quote.pdf' || Char(9) || '9'
    Where Id=1;
Update Customer_List Set Contact='李经理', Type=4, OriginType=2, Label='大客户', Area1=2, Area2=5, Mobile='13900139002', Address='南京市中山路8号',
    Rank=3, AssignDate=GETDATE() Where Id=2;
Update Customer_List Set Contact='', Type=4, Mobile='', Tel='010-6666003', Rank=2 Where Id=3;
Update Customer_Contact Set Type=5, Sex='1', Title='采购经理', Mobile='13900139002', Tel='025-8600002', Email='li@df.example',
    Birthday='1985-06-01', Memo='周一上午方便联系' Where Id=1;

Insert Into Customer_List(AppId, Name, Owner, LastActionDate, Contact, Type, Mobile, Area1, Area2, Rank) Values(1, '南方软件', 1, DATEADD(day, -2, GETDATE()), '周工', 4, '13700137004', 1, 4, 2);
Insert Into Customer_List(AppId, Name, Owner, LastActionDate, Contact, Type, Mobile, Area1, Area2, Rank, Audit) Values(1, '金桥贸易', 1, DATEADD(day, -9, GETDATE()), '', 3, '13600136005', 2, 6, 1, '待审核');
Insert Into Customer_Contact(AppId, CustomerId, Name, Type, Sex, Title, Mobile) Values(1, 2, '赵敏', 6, '0', '采购专员', '13500135006');
Insert Into Customer_Contact(AppId, CustomerId, Name, Type, Sex, Title, Mobile) Values(1, 1, '陈总', 5, '1', '总经理', '13800138001');
Insert Into Customer_Contact(AppId, CustomerId, Name, Type, Sex, Title, Mobile) Values(1, 4, '周工', 5, '1', '技术总监', '13700137004');
Insert Into Share_Attention(AppId, Type, RecordId, UserId) Values(1, 'Customer', 2, 1);
