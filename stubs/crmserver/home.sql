-- Tables and seed rows of the CRM stand-in for home and quick actions.

-- Voice commands (ParseWord): the longest phrase that the spoken text contains gives the screen (Action) and its
-- filter ("Id=0" = a new record, "Id=<n>" = that customer, else a where-clause of the list, for KB the keyword).
Create Table Speech_Word (
    Id Int Identity Primary Key,
    AppId Int,
    Phrase Varchar(100),
    Action Varchar(20),
    Filter Varchar(500) Default ''
);

-- Date options of the report pages (GetDateOptions): a period of the asked date field, counted back from today.
Create Table Date_Option (
    Id Int Identity Primary Key,
    Name Varchar(50),
    Unit Varchar(10),
    Back Int
);

-- Data-report entries (GetDataReportList): each opens its H5 page, as the report tiles do.
Create Table Data_Report (
    Id Int Identity Primary Key,
    AppId Int,
    Name Varchar(100),
    Url Varchar(200)
);

Insert Into Speech_Word(AppId, Phrase, Action, Filter) Values(1, '新建客户', 'Customer', 'Id=0');
Insert Into Speech_Word(AppId, Phrase, Action, Filter) Values(1, '东方物流', 'Customer', 'Id=2');
Insert Into Speech_Word(AppId, Phrase, Action, Filter) Values(1, '很久没联系的客户', 'Customer', 'DATEDIFF(day, LastActionDate, GETDATE())>30');
Insert Into Speech_Word(AppId, Phrase, Action, Filter) Values(1, '新建销售机会', 'Project', 'Id=0');
Insert Into Speech_Word(AppId, Phrase, Action, Filter) Values(1, '华南机电的销售机会', 'Project', 'CustomerId=1');
Insert Into Speech_Word(AppId, Phrase, Action, Filter) Values(1, '新建合同', 'Order', 'Id=0');
Insert Into Speech_Word(AppId, Phrase, Action, Filter) Values(1, '今年的合同', 'Order', 'Year(SubmitDate)=Year(GETDATE())');
Insert Into Speech_Word(AppId, Phrase, Action, Filter) Values(1, '新建行动记录', 'Action', 'Id=0');
Insert Into Speech_Word(AppId, Phrase, Action, Filter) Values(1, '今天的行动记录', 'Action', 'DATEDIFF(day, ActionDate, GETDATE())=0');
Insert Into Speech_Word(AppId, Phrase, Action, Filter) Values(1, '提高销售成功率的文章', 'KB', '提高销售成功率');
Insert Into Speech_Word(AppId, Phrase, Action, Filter) Values(1, '写日报', 'WorkReport1', 'Id=0');
Insert Into Speech_Word(AppId, Phrase, Action, Filter) Values(1, '写周报', 'WorkReport2', 'Id=0');
Insert Into Speech_Word(AppId, Phrase, Action, Filter) Values(1, '我的月报', 'WorkReport', '');

Insert Into Date_Option(Name, Unit, Back) Values('本月', 'month', 0);
Insert Into Date_Option(Name, Unit, Back) Values('上月', 'month', 1);
Insert Into Date_Option(Name, Unit, Back) Values('本季度', 'quarter', 0);
Insert Into Date_Option(Name, Unit, Back) Values('今年', 'year', 0);
Insert Into Date_Option(Name, Unit, Back) Values('去年', 'year', 1);

Insert Into Data_Report(AppId, Name, Url) Values(1, '销售日报', 'DataDaily.html');
Insert Into Data_Report(AppId, Name, Url) Values(1, '库存上报', 'DataStock.html');
