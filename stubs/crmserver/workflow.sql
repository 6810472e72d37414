-- Tables and seed rows of the CRM stand-in for workflow (smart forms).

-- Form templates; Category 1 = offered in the workflow centre.
Create Table WorkFlow_Form (
    Id Int Identity Primary Key,
    AppId Int,
    Name Varchar(100),
    Picture Varchar(200) Default '',
    Category Int Default 1
);

-- Fields of a form, in Sort order. TableName: the Table field a sub-table column belongs to ('' = the form).
-- SettingId 0 = in every process of the form, else only in that one. NumberCalc: Express = the Number fields
-- it adds up; Join/MultiOptions: Express = the options; Label: Express = the text shown.
Create Table WorkFlow_Field (
    Id Int Identity Primary Key,
    FormId Int,
    SettingId Int Default 0,
    TableName Varchar(50) Default '',
    Sort Int,
    Name Varchar(50),
    Caption Varchar(100),
    Type Varchar(20),
    Required Int Default 0,
    Express Varchar(500) Default '',
    DefaultValue Varchar(500) Default ''
);

-- Approval processes (审批流程方案) of a form.
Create Table WorkFlow_Setting (
    Id Int Identity Primary Key,
    FormId Int,
    Name Varchar(100)
);

-- Nodes of a process: UserIds = the default handlers; CanPicker 1 = the sender may choose them, from PickUsers
-- ('' = anyone); EditFields = the fields its handlers may change.
Create Table WorkFlow_Step (
    Id Int Identity Primary Key,
    SettingId Int,
    Name Varchar(100),
    UserIds Varchar(200) Default '',
    CanPicker Int Default 0,
    PickUsers Varchar(200) Default '',
    EditFields Varchar(500) Default ''
);

-- Branches (条件分支) from a node (FromStep 0 = from the sender) to the next node. A node without branches is the last.
Create Table WorkFlow_Branch (
    Id Int Identity Primary Key,
    SettingId Int,
    FromStep Int,
    Name Varchar(100),
    ToStep Int
);

-- A flow: Status 草稿 (not sent yet) / 办理中 / 办理成功 / 被驳回 / 阻塞; Path = the nodes it passed, the last
-- being the current one. WorkFlow_Node holds the handlers of its current node, WorkFlow_Process its history.
Alter Table WorkFlow_List Add Column FormId Int;
Alter Table WorkFlow_List Add Column FormName Varchar(100) Default '';
Alter Table WorkFlow_List Add Column SettingId Int;
Alter Table WorkFlow_List Add Column SubmitUser Int;
Alter Table WorkFlow_List Add Column Path Varchar(200) Default '';
Alter Table WorkFlow_List Add Column FieldsValue Varchar(8000) Default '';
Alter Table WorkFlow_Process Add Column StepId Int;
Alter Table WorkFlow_Process Add Column ActionNode Varchar(100);
Alter Table WorkFlow_Process Add Column Result Int;
Alter Table WorkFlow_Process Add Column Suggest Varchar(1000) Default '';
Alter Table WorkFlow_Process Add Column CreateDate Timestamp Default GETDATE();

-- Field values of a flow (RowId 0) and of its sub-table rows. Customer/Order/Project/Product keep the record id.
Create Table WorkFlow_Value (
    Id Int Identity Primary Key,
    FlowId Int,
    RowId Int Default 0,
    Name Varchar(50),
    FieldValue Varchar(4000) Default ''
);

-- Rows of a flow's sub-table (明细表) field.
Create Table WorkFlow_SubRow (
    Id Int Identity Primary Key,
    FlowId Int,
    FieldName Varchar(50)
);

-- Users a flow was circulated to (传阅).
Create Table WorkFlow_Copy (
    Id Int Identity Primary Key,
    FlowId Int,
    UserId Int
);

Insert Into WorkFlow_Form(AppId, Name, Picture) Values(1, '差旅报销', '/Upload/flow.png');
Insert Into WorkFlow_Form(AppId, Name, Picture) Values(1, '请假申请', '/Upload/flow.png');
Insert Into WorkFlow_Form(AppId, Name, Picture) Values(1, '采购申请', '/Upload/flow.png');
Insert Into WorkFlow_Form(AppId, Name, Picture, Category) Values(1, '客户审核', '/Upload/flow.png', 2);

-- 差旅报销: one field of each kind the form builder handles; 出差天数 only in 部门审批.
Insert Into WorkFlow_Field(FormId, Sort, Name, Caption, Type, Required, Express, DefaultValue) Values
    (1, 1, 'Reason', '出差事由', 'String', 1, '', ''),
    (1, 2, 'Trip', '行程说明', 'MultiLine', 0, '', ''),
    (1, 4, 'Traffic', '交通费', 'Number', 1, '', ''),
    (1, 5, 'Hotel', '住宿费', 'Number', 0, '', ''),
    (1, 6, 'Total', '合计', 'NumberCalc', 0, 'Traffic,Hotel', ''),
    (1, 7, 'StartDate', '出发时间', 'Date', 1, '', ''),
    (1, 8, 'Transport', '交通方式', 'Join', 0, '飞机,火车,汽车', ''),
    (1, 9, 'Items', '费用类别', 'MultiOptions', 0, '交通,住宿,餐饮,其他', ''),
    (1, 10, 'Dept', '所属部门', 'Group', 0, '', ''),
    (1, 11, 'Notice', '说明', 'Label', 0, '单笔超过5000元需总经理审批', ''),
    (1, 12, 'Bills', '票据照片', 'File', 0, '', ''),
    (1, 13, 'Customer', '拜访客户', 'Customer', 0, '', ''),
    (1, 14, 'Contract', '关联合同', 'Order', 0, '', ''),
    (1, 15, 'Project', '关联项目', 'Project', 0, '', ''),
    (1, 16, 'Product', '涉及产品', 'Product', 0, '', ''),
    (1, 17, 'Detail', '费用明细', 'Table', 0, '', ''),
    (1, 18, 'Budget', '部门预算', 'DataBlock', 0, '本月剩余预算 8000 元', ''),
    (1, 19, 'Scene', '现场照片', 'Photo', 0, '', '');
Insert Into WorkFlow_Field(FormId, SettingId, Sort, Name, Caption, Type, Required) Values(1, 1, 3, 'Days', '出差天数', 'Number', 1);
Insert Into WorkFlow_Field(FormId, TableName, Sort, Name, Caption, Type) Values
    (1, 'Detail', 1, 'ItemDate', '日期', 'Date'),
    (1, 'Detail', 2, 'ItemName', '项目', 'String'),
    (1, 'Detail', 3, 'ItemAmount', '金额', 'Number'),
    (1, 'Detail', 4, 'ItemBill', '票据', 'File');
Insert Into WorkFlow_Field(FormId, Sort, Name, Caption, Type, Required, Express) Values
    (2, 1, 'Kind', '请假类型', 'Join', 1, '事假,病假,年假'),
    (2, 2, 'From', '开始时间', 'Date', 1, ''),
    (2, 3, 'Days', '天数', 'Number', 1, ''),
    (2, 4, 'Reason', '事由', 'MultiLine', 0, '');
Insert Into WorkFlow_Field(FormId, Sort, Name, Caption, Type, Required) Values
    (3, 1, 'Product', '采购产品', 'Product', 1),
    (3, 2, 'Amount', '数量', 'Number', 1),
    (3, 3, 'Memo', '备注', 'MultiLine', 0),
    (4, 1, 'Customer', '客户', 'Customer', 1),
    (4, 2, 'Memo', '审核说明', 'MultiLine', 0);

-- Processes: 部门审批 lets the sender choose the branch and handlers; the others send on at once, but 人事审批,
-- whose node has no handler, blocks.
Insert Into WorkFlow_Setting(FormId, Name) Values(1, '部门审批'), (1, '快速报销'), (2, '主管审批'), (2, '人事审批'), (3, '采购审批'), (4, '客户审核');
Insert Into WorkFlow_Step(SettingId, Name, UserIds, CanPicker, PickUsers, EditFields) Values
    (1, '部门经理审批', '2', 1, '', 'Trip'),
    (1, '财务审核', '1', 1, '1,2', 'Traffic,Hotel,Bills'),
    (2, '财务审核', '2', 0, '', ''),
    (3, '主管审批', '2', 0, '', ''),
    (4, '人事专员', '', 0, '', ''),
    (5, '采购审批', '2', 0, '', ''),
    (5, '仓库确认', '1', 0, '', 'Amount'),
    (6, '客户审核', '2', 0, '', '');
Insert Into WorkFlow_Branch(SettingId, FromStep, Name, ToStep) Values
    (1, 0, '普通报销', 1),
    (1, 0, '加急报销', 2),
    (1, 1, '转财务审核', 2),
    (2, 0, '提交财务', 3),
    (3, 0, '提交主管', 4),
    (4, 0, '提交人事', 5),
    (5, 0, '提交采购', 6),
    (5, 6, '转仓库确认', 7),
    (6, 0, '提交审核', 8);

-- The flows that a project's stage asks for (Project_StageFlow.FormId), started from the project's push tab.
Insert Into WorkFlow_Form(AppId, Name, Picture, Category) Values(1, '方案评审', '/Upload/flow.png', 2), (1, '报价审批', '/Upload/flow.png', 2);
Insert Into WorkFlow_Field(FormId, Sort, Name, Caption, Type, Required) Values
    (5, 1, 'Project', '销售机会', 'Project', 1),
    (5, 2, 'Memo', '方案说明', 'MultiLine', 1),
    (6, 1, 'Project', '销售机会', 'Project', 1),
    (6, 2, 'Price', '报价金额', 'Number', 1);
Insert Into WorkFlow_Setting(FormId, Name) Values(5, '方案评审'), (6, '报价审批');
Insert Into WorkFlow_Step(SettingId, Name, UserIds, CanPicker, PickUsers, EditFields) Values(7, '经理评审', '2', 0, '', ''), (8, '经理审批', '2', 0, '', '');
Insert Into WorkFlow_Branch(SettingId, FromStep, Name, ToStep) Values(7, 0, '提交评审', 9), (8, 0, '提交审批', 10);

-- Flows: 1 (王芳's, at 张伟's 财务审核), 2 (王芳's, passed and finished by 张伟), 3 (张伟's, at 王芳).
Update WorkFlow_List Set Name='王芳的差旅报销', FormId=1, FormName='差旅报销', SettingId=1, SubmitUser=2, Path='2' Where Id=1;
Update WorkFlow_List Set Name='王芳的采购申请', FormId=3, FormName='采购申请', SettingId=5, SubmitUser=2, Path='6,7' Where Id=2;
Delete From WorkFlow_Node Where FlowId=2;
Insert Into WorkFlow_List(AppId, Name, Status, FormId, FormName, SettingId, SubmitUser, Path) Values(1, '张伟的请假申请', '办理中', 2, '请假申请', 3, 1, '4');
Insert Into WorkFlow_Node(FlowId, UserId) Values(3, 2);
Insert Into WorkFlow_Process(FlowId, UserId, StepId, ActionNode, Result, Suggest) Values
    (2, 1, 6, '采购审批', 1, '同意采购'),
    (2, 1, 7, '仓库确认', 1, '');
Insert Into WorkFlow_Value(FlowId, Name, FieldValue) Values
    (1, 'Reason', '参加广州展会'), (1, 'Trip', '广州三天'), (1, 'Days', '3'), (1, 'Traffic', '1200'), (1, 'Hotel', '900'),
    (1, 'Total', '2100'), (1, 'StartDate', '2026-11-02 08:30'), (1, 'Transport', '飞机'), (1, 'Items', '交通,住宿'),
    (1, 'Dept', '总经办'), (1, 'Notice', '单笔超过5000元需总经理审批'), (1, 'Bills', ''), (1, 'Customer', '2'), (1, 'Contract', '1'),
    (1, 'Project', '0'), (1, 'Product', '1'),
    (2, 'Product', '2'), (2, 'Amount', '5'), (2, 'Memo', '补充库存'),
    (3, 'Kind', '年假'), (3, 'From', '2026-12-20 09:00'), (3, 'Days', '2'), (3, 'Reason', '回家探亲');
Insert Into WorkFlow_SubRow(FlowId, FieldName) Values(1, 'Detail'), (1, 'Detail');
Insert Into WorkFlow_Value(FlowId, RowId, Name, FieldValue) Values
    (1, 1, 'ItemDate', '2026-11-02 08:30'), (1, 1, 'ItemName', '机票'), (1, 1, 'ItemAmount', '1200'), (1, 1, 'ItemBill', ''),
    (1, 2, 'ItemDate', '2026-11-04 12:00'), (1, 2, 'ItemName', '酒店'), (1, 2, 'ItemAmount', '900'), (1, 2, 'ItemBill', '');
