-- Tables and seed rows of the CRM stand-in for projects, competitors and the knowledge base.

-- A project's fields as the app's filters and forms name them. UserId (the owner) is what the app's filters say
-- ("UserId=3 And EstimateDate>getdate()"); it follows Owner, which the shared counters read.
Alter Table Project_List Add Column UserId Int Generated Always As (Owner);
Alter Table Project_List Add Column Stage Int Default 0;
Alter Table Project_List Add Column Status Varchar(20) Default '跟进中';
Alter Table Project_List Add Column EstimateDate Date;
Alter Table Project_List Add Column EstimatePrice Decimal(18,2) Default 0;
Alter Table Project_List Add Column WorkText Varchar(500) Default '';
Alter Table Project_List Add Column Label Varchar(500) Default '';
Alter Table Project_List Add Column Memo Varchar(2000) Default '';
Alter Table Project_List Add Column Files Varchar(2000) Default '';
Alter Table Project_List Add Column Audit Varchar(20) Default '已审核';
Alter Table Project_List Add Column ShareMembers Varchar(200) Default '';

-- The sales stages; a project's Stage is a stage's Id.
Create Table Project_Stage (
    Id Int Identity Primary Key,
    AppId Int,
    Name Varchar(50)
);

-- What a stage asks for before the project moves on: fields that must be filled (Field names a Project_List
-- column), work flows to run (Id is the form id) and tasks to do.
Create Table Project_StageField (
    Id Int Identity Primary Key,
    Stage Int,
    Field Varchar(50),
    Name Varchar(50)
);

-- FormId: the workflow form (WorkFlow_Form) that the stage's flow fills in.
Create Table Project_StageFlow (
    Id Int Identity Primary Key,
    Stage Int,
    Name Varchar(100),
    FormId Int
);

Create Table Project_StageTask (
    Id Int Identity Primary Key,
    Stage Int,
    Name Varchar(200),
    Required Int Default 1
);

-- Flows started for a project (FormId the workflow form, FlowId the WorkFlow_List row) and tasks done.
Create Table Project_Flow (
    Id Int Identity Primary Key,
    ProjectId Int,
    FormId Int,
    FlowId Int
);

Create Table Project_Task (
    Id Int Identity Primary Key,
    ProjectId Int,
    TaskId Int,
    UserId Int,
    CompletedDate Timestamp Default GETDATE()
);

Create Table Project_StageHistory (
    Id Int Identity Primary Key,
    ProjectId Int,
    OldStage Int,
    NewStage Int,
    UserId Int,
    Label Varchar(200) Default '',
    ChangeDate Timestamp Default GETDATE()
);

-- Custom fields of projects (Type: the app's type codes, 1 text ... 9 attachment) and their values.
Create Table Project_Field (
    Id Int Identity Primary Key,
    AppId Int,
    Name Varchar(50),
    Type Int
);

Create Table Project_FieldValue (
    ProjectId Int,
    FieldId Int,
    FieldValue Varchar(500)
);

-- Competitors; the columns are those that XzbqActivity asks GetGroupValue for.
Create Table Project_Compete (
    Id Int Identity Primary Key,
    AppId Int,
    ProjectId Int,
    Compete Varchar(100),
    Product Varchar(100) Default '',
    Goodness Varchar(200) Default '',
    Badness Varchar(200) Default '',
    Memo Varchar(500) Default '',
    ThreatLevel Int Default 0
);

-- The knowledge base: documents stored on the server, each for one sales stage (0 = any).
Create Table Document_List (
    Id Int Identity Primary Key,
    AppId Int,
    Name Varchar(200),
    Stage Int Default 0,
    Path Varchar(200),
    UserId Int,
    CreateDate Timestamp Default GETDATE()
);

Insert Into Project_Stage(AppId, Name) Values(1, '初步接洽');
Insert Into Project_Stage(AppId, Name) Values(1, '需求分析');
Insert Into Project_Stage(AppId, Name) Values(1, '方案报价');
Insert Into Project_Stage(AppId, Name) Values(1, '谈判签约');

Insert Into Project_StageField(Stage, Field, Name) Values(2, 'EstimatePrice', '预计金额');
Insert Into Project_StageField(Stage, Field, Name) Values(2, 'WorkText', '工作内容');
Insert Into Project_StageFlow(Stage, Name, FormId) Values(2, '方案评审', 5);
Insert Into Project_StageFlow(Stage, Name, FormId) Values(2, '报价审批', 6);
Insert Into Project_StageTask(Stage, Name, Required) Values(2, '拜访客户技术负责人', 1);
Insert Into Project_StageTask(Stage, Name, Required) Values(2, '提交需求调研报告', 1);
Insert Into Project_StageTask(Stage, Name, Required) Values(2, '邀请客户参观样板工程', 0);

Insert Into Project_List(AppId, CustomerId, Owner, Name, CreateDate, Stage, EstimateDate, EstimatePrice, WorkText, Label, Memo, Files, ShareMembers)
    Values(1, 2, 1, '东方物流仓储自动化', DATEADD(day, -20, GETDATE()), 2, DATEADD(day, 20, GETDATE()), 150000, '', '重点项目',
    '二期仓库改造', '/Upload/plan.doc*/Upload/site.jpg', '2');
Insert Into Project_List(AppId, CustomerId, Owner, Name, CreateDate, Stage, EstimateDate, EstimatePrice, WorkText, Label, Memo)
    Values(1, 1, 1, '华南机电产线升级', DATEADD(day, -10, GETDATE()), 1, DATEADD(day, 90, GETDATE()), 80000, '约技术交流', '', '');
Insert Into Project_List(AppId, CustomerId, Owner, Name, CreateDate, Stage, EstimateDate, EstimatePrice, WorkText, Label, Memo)
    Values(1, 2, 2, '东方物流运输监控', DATEADD(day, -5, GETDATE()), 3, DATEADD(day, 60, GETDATE()), 50000, '报价已发', '', '');

Insert Into Project_StageHistory(ProjectId, OldStage, NewStage, UserId, Label, ChangeDate) Values(1, 1, 2, 1, '客户确认需求', DATEADD(day, -8, GETDATE()));
Insert Into Project_Task(ProjectId, TaskId, UserId) Values(1, 1, 1);

Insert Into Project_Field(AppId, Name, Type) Values(1, '项目来源', 1);
Insert Into Project_Field(AppId, Name, Type) Values(1, '招标文件', 9);
Insert Into Project_Field(AppId, Name, Type) Values(1, '现场照片', 9);
Insert Into Project_FieldValue(ProjectId, FieldId, FieldValue) Values(1, 1, '展会');
Insert Into Project_FieldValue(ProjectId, FieldId, FieldValue) Values(1, 2, '/Upload/tender.doc');
Insert Into Project_FieldValue(ProjectId, FieldId, FieldValue) Values(1, 3, '/Upload/site.jpg');

Insert Into Project_Compete(AppId, ProjectId, Compete, Product, Goodness, Badness, Memo, ThreatLevel)
    Values(1, 1, '立达自动化', 'AGV 小车', '价格低', '售后慢', '强调本地服务', 5);
Insert Into Project_Compete(AppId, ProjectId, Compete, Product, Goodness, Badness, Memo, ThreatLevel)
    Values(1, 1, '捷科物流设备', '立体货架', '品牌知名', '交期长', '', 8);
Insert Into Project_Compete(AppId, ProjectId, Compete, Product, Goodness, Badness, Memo, ThreatLevel)
    Values(1, 3, '立达自动化', '监控终端', '价格低', '功能少', '', 2);

Insert Into Product_Detail(Mode, ParentId, ProductId, Amount, Discount, Price, SalesPrice, Memo) Values(0, 1, 1, 10, 90, 3000, 27000, '');
Insert Into Product_Detail(Mode, ParentId, ProductId, Amount, Discount, Price, SalesPrice, Memo) Values(0, 1, 2, 20, 100, 1500, 30000, '');

Insert Into Document_List(AppId, Name, Stage, Path, UserId) Values(1, '需求调研模板.doc', 2, '/Upload/kb/survey.doc', 2);
Insert Into Document_List(AppId, Name, Stage, Path, UserId) Values(1, '方案报价指引.pdf', 3, '/Upload/kb/quote.pdf', 2);
Insert Into Document_List(AppId, Name, Stage, Path, UserId) Values(1, '产品手册.doc', 0, '/Upload/kb/manual.doc', 2);
